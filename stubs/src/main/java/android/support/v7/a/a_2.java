package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the appcompat ActionBar under its minified name; wraps the platform ActionBar of
 * the activity.
 */
public class a_2 {

    private final Activity activity;
    private final ActionBar actionBar;

    a_2(Activity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** getDisplayOptions */
    public int a() {
        return actionBar.getDisplayOptions();
    }

    /** setDisplayOptions */
    public void b(int options) {
        actionBar.setDisplayOptions(options);
    }

    /** invalidateOptionsMenu */
    public void c() {
        activity.invalidateOptionsMenu();
    }

    /** setTitle */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** setTitle */
    public void a(int resId) {
        actionBar.setTitle(resId);
    }
}

package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the appcompat ActionBar: wraps the platform ActionBar of the activity, and its
 * display option constant has the platform's value.
 */
public class ActionBar {

    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final Activity activity;
    private final android.app.ActionBar actionBar;

    ActionBar(Activity activity, android.app.ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public int getDisplayOptions() {
        return actionBar.getDisplayOptions();
    }

    public void setDisplayOptions(int options) {
        actionBar.setDisplayOptions(options);
    }

    /** Has the activity prepare its options menu again. */
    public boolean invalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
        return true;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void setTitle(int resId) {
        actionBar.setTitle(resId);
    }
}

package android.support.v4.b;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity under its minified name; the platform
 * Activity with its FragmentManager wrapped.
 */
public class w extends Activity {

    /** getSupportFragmentManager */
    public ad f() {
        return new ad(getFragmentManager());
    }

    public ad getSupportFragmentManager() {
        return f();
    }
}

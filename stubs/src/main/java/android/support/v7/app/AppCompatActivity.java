package android.support.v7.app;

import android.support.v7.widget.Toolbar;

/**
 * Stand-in for appcompat's AppCompatActivity: the toolbar becomes the platform action bar (the
 * theme has none of its own). The Up button is handled by the activities themselves
 * (android.R.id.home).
 */
public class AppCompatActivity extends android.support.v4.app.FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // A new wrapper per call; the library keeps one.
        return actionBar == null ? null : new ActionBar(this, actionBar);
    }
}

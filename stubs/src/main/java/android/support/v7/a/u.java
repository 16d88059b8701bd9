package android.support.v7.a;

import android.app.ActionBar;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for appcompat's AppCompatActivity under its minified name: the toolbar becomes the
 * platform action bar (the theme has none of its own). The Up button is handled by the
 * activities themselves (android.R.id.home).
 */
public class u extends android.support.v4.app.FragmentActivity {

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    /** getSupportActionBar */
    public a_2 g() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(this, actionBar);
    }

    public a_2 getSupportActionBar() {
        return g();
    }
}

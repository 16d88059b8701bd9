package android.support.v4.b;

import android.app.FragmentManager;

/**
 * Stand-in for the support library's FragmentManager under its minified name; wraps the
 * platform's FragmentManager.
 */
public class ad {

    final FragmentManager manager;

    ad(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public as a() {
        return new as(manager.beginTransaction());
    }

    /** findFragmentByTag */
    public t a(String tag) {
        return (t) manager.findFragmentByTag(tag);
    }

    /** findFragmentById */
    public t a(int id) {
        return (t) manager.findFragmentById(id);
    }
}

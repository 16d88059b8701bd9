package android.support.v4.widget;

import android.view.View;

/**
 * Stand-in for DrawerLayout.DrawerListener under its minified name.
 */
public interface x {

    /** onDrawerSlide (offset 0 closed .. 1 open) */
    void a(View drawerView, float slideOffset);

    /** onDrawerOpened */
    void a(View drawerView);

    /** onDrawerClosed */
    void b(View drawerView);

    /** onDrawerStateChanged */
    void a(int newState);
}

package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for LinearLayoutManager under its minified name. The RecyclerView stand-in is a
 * vertical list, the only orientation the code sets, so there is nothing to lay out here.
 */
public class cj {

    public cj(Context context) {
    }

    /** setOrientation (1 = vertical) */
    public void a(int orientation) {
    }
}

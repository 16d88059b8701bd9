package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for LinearLayoutManager. The RecyclerView stand-in is a vertical list, the only
 * orientation the code sets, so there is nothing to lay out here.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
    }
}

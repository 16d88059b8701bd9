package android.support.v7.widget;

import android.view.View;

/**
 * Stand-in for RecyclerView.ViewHolder under its minified name.
 */
public class ep {

    /** itemView */
    public final View a;

    public ep(View itemView) {
        a = itemView;
    }
}

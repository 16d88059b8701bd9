package android.support.v7.widget;

import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for RecyclerView.Adapter under its minified name. The RecyclerView stand-in shows it
 * through a BaseAdapter, which it keeps here for notifyDataSetChanged.
 */
public abstract class dp {

    BaseAdapter listAdapter;

    /** getItemCount */
    public abstract int a();

    /** onCreateViewHolder */
    public abstract ep a(ViewGroup parent, int viewType);

    /** onBindViewHolder */
    public abstract void a(ep holder, int position);

    /** notifyDataSetChanged */
    public final void c() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }
}

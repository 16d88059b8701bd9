package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for RecyclerView: a ListView whose rows are made and bound by the adapter's holders.
 * The rows carry their own click listeners.
 */
public class RecyclerView extends ListView {

    /** Stand-in for RecyclerView.LayoutManager; the list lays its rows out itself. */
    public abstract static class LayoutManager {
    }

    /**
     * Stand-in for RecyclerView.Adapter. The RecyclerView stand-in shows it through a
     * BaseAdapter, which it keeps here for notifyDataSetChanged.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        BaseAdapter listAdapter;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Stand-in for RecyclerView.ViewHolder. */
    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * ListView draws dividers between rows by default, which RecyclerView does not.
     */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
    }

    @SuppressWarnings("unchecked") // the holder binds in the adapter that made it
    public void setAdapter(final Adapter adapter) {
        adapter.listAdapter = new BaseAdapter() {
            // The row's tag belongs to the adapter's own code, so holders are kept by row here.
            private final Map<View, ViewHolder> holders = new HashMap<>();

            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    // The view type is always 0, as with the library's default getItemViewType;
                    // per-position types are never asked for.
                    holder = adapter.onCreateViewHolder(parent, 0);
                    holders.put(holder.itemView, holder);
                }
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        super.setAdapter(adapter.listAdapter);
    }
}

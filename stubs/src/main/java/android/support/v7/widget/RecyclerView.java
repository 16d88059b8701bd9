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

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(cj layoutManager) {
    }

    public void setAdapter(final dp adapter) {
        adapter.listAdapter = new BaseAdapter() {
            // The row's tag belongs to the adapter's own code, so holders are kept by row here.
            private final Map<View, ep> holders = new HashMap<>();

            @Override
            public int getCount() {
                return adapter.a();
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
                ep holder = convertView == null ? null : holders.get(convertView);
                if (holder == null) {
                    holder = adapter.a(parent, 0);
                    holders.put(holder.a, holder);
                }
                adapter.a(holder, position);
                return holder.a;
            }
        };
        super.setAdapter(adapter.listAdapter);
    }
}

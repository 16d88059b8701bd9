/*
 * List adapter over plain server display names, filled by ServerHandler through the
 * package-visible items list; a row's position is also its id. Each row is inflated once and then
 * reused, with a ServerViewHolder stored in its tag.
 */
package com.rentevio.whiteboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are server display names; the row equal to currentServer is drawn checked.
 */
class ServerListAdapter extends BaseAdapter {

    /**
     * ServerHandler adds to this list directly, so the adapter must be notified after each change.
     */
    List items;

    private LayoutInflater inflater;

    private String currentServer;

    public ServerListAdapter(LayoutInflater inflater, String currentServer) {
        this.inflater = inflater;
        this.currentServer = currentServer;
        // 4 is only the starting capacity; the list grows as needed.
        items = new ArrayList(4);
    }

    public String getServerName(int index) {
        return (String) items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getServerName(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup viewGroup) {
        if (recycledView == null) {
            // With a null root, the row inflates without parent layout params.
            recycledView = inflater.inflate(R.layout.sdl_list_item_singlechoice, null);
            recycledView.setTag(new ServerViewHolder(recycledView));
        }

        String name = getServerName(i);
        ServerViewHolder holder = (ServerViewHolder) recycledView.getTag();
        // Compared with equals, so a row is checked only when its name matches exactly.
        holder.checkable.setChecked(name.equals(currentServer));
        holder.label.setText(name);
        return recycledView;
    }
}

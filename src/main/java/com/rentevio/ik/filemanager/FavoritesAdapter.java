/*
 * Feeds the favorites grid from the list held by FavoritesManager, sharing that same list object,
 * so removals made through the manager appear after notifyDataSetChanged. Each cell shows a
 * thumbnail loaded from the file path for image extensions, or a type icon otherwise. A check icon
 * appears while selection mode is on; that mode is a flag the fragment toggles.
 */
package com.rentevio.ik.filemanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rentevio.whiteboard.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class FavoritesAdapter extends BaseAdapter {

    private List entries = FavoritesManager.getInstance().getEntries();
    private DisplayImageOptions thumbnailOptions;
    private boolean selectionMode;

    public FavoritesAdapter() {
        super();
    }

    public void reload() {
        entries = FavoritesManager.getInstance().getEntries();
        notifyDataSetChanged();
    }

    /**
     * 移除指定条目
     */
    public void removeAt(int position) {
        // Removes the entry from the shared list and rewrites the favorites file; this adapter
        // reads the same list, so only a redraw is needed. An out-of-range position throws.
        FavoritesManager.getInstance().removeAt(position);
        notifyDataSetChanged();
    }

    /**
     * 设置选择模式
     */
    public void setSelectionMode(boolean selectionMode) {
        // Redraws only when the value actually changes, so repeated calls with the same value cost
        // nothing.
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            notifyDataSetChanged();
        }
    }

    public FavoriteEntry getEntry(int position) {
        return (FavoriteEntry) entries.get(position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell gets a holder stored as its view tag; a recycled cell reuses the holder
        // already attached.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_favorite, null);

            FavoriteViewHolder holder = new FavoriteViewHolder(convertView);
            convertView.setTag(holder);
        }

        FavoriteEntry favorite = getEntry(position);
        FavoriteViewHolder holder = (FavoriteViewHolder) convertView.getTag();

        String fileExtension = FileListFragment.getFileExtension(favorite.path);

        if (FileListFragment.containsExtension(FileListFragment.imageExtensions, fileExtension)) {
            // The options are built once, on the first image cell, and reused for every later one.
            if (thumbnailOptions == null) {
                thumbnailOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.icon_img)
                        .showImageForEmptyUri(R.mipmap.icon_default)
                        .showImageOnFail(R.mipmap.icon_img)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();
            }

            if (favorite.cachedUri == null) {
                favorite.cachedUri = "file://" + favorite.path;
            }
            ImageLoader.getInstance().displayImage((String) favorite.cachedUri, holder.thumbnail, thumbnailOptions);
        } else {
            int iconResId = FileListFragment.getIconForExtension(fileExtension);
            holder.thumbnail.setImageResource(iconResId);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so a cell's layout stays the same
        // when selection mode toggles.
        holder.checkIcon.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        holder.nameText.setText(favorite.name);

        return convertView;
    }

}

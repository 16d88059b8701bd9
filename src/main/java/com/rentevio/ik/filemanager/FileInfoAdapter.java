/*
 * Binds a list of FolderItem rows into a RecyclerView, showing a thumbnail or icon, the name, a
 * size or child count, an optional selection checkbox and an optional favourite toggle. The
 * adapter is the click and long-click listener for every row and for each row's favourite button.
 * Both views carry the row position as their tag, which the handlers use to find the item and pass
 * it to the registered listeners or to FavoritesManager. Flag setters other than setSelectionMode
 * don't refresh rows already bound, so their change shows on the next bind.
 */
package com.rentevio.ik.filemanager;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.rentevio.whiteboard.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件信息的 RecycleView.Adapter
 */
final class FileInfoAdapter extends RecyclerView.Adapter<FileViewHolder> implements View.OnClickListener, View.OnLongClickListener
{
    /** 是否可长按 */
    private boolean longClickable;
    /** 是否显示收藏按钮 */
    private boolean favouriteVisible;
    /** 选择模式 */
    private boolean selectionMode;
    /** 显示缩略图 */
    private boolean thumbnailEnabled;
    /** 缩略图图片显示选项 */
    private DisplayImageOptions displayOptions;
    /** 缩略图加载监听器 */
    private ImageLoadingListener imageLoadListener;
    /** item点击监听 */
    private ItemClickListener itemClickListener;
    /** item长按监听 */
    private OnItemLongClickListener itemLongClickListener;
    /** 要显示的数据 */
    private List<FolderItem> items;
    /** 可触状态背景 */
    private int selectableBackgroundRes;

    {
        items = new ArrayList<>();
        imageLoadListener = new FadeInImageListener();
    }

    /**
     * Picks the unit by strict thresholds: 2097152 gives "2.00 MB", exactly 1048576 falls to the
     * KB branch as "1024.0 KB", exactly 1024 stays "1024 B", and zero or negative sizes give "0
     * B". Decimal separators follow the default locale.
     */
    private static String formatSize(long size)
    {
        String ret;
        if(size > 1048576L)
        {
            float mb = size / 1024f / 1024f;
            ret = String.format("%.2f MB", mb);
        }
        else if(size > 1 << 10)
        {
            float kb = size / 1024f;
            ret = String.format("%.1f KB", kb);
        }
        else if(size > 0)
        {
            ret = String.format("%d B", (int) size);
        }
        else
        {
            ret = "0 B";
        }
        return ret;
    }

    /**
     * Only clears the fade-in history, so every URI animates again on its next load. Images
     * ImageLoader has already cached stay cached.
     */
    public static void clearImageCache()
    {
        FadeInImageListener.displayedUris.clear();
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position)
    {
        bindItem(holder, position);
    }

    /**
     * Updates the checkbox and favourite button of one bound row in place, using the same rules as
     * bindItem, without rebinding its name, icon or background. The view must carry a position tag
     * set by bindItem that is still inside items.
     */
    public void refreshItemState(View view)
    {
        int pos = (int)view.getTag();
        FolderItem item = items.get(pos);
        // 复选框状态
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        if(selectionMode)
        {
            checkBox.setChecked(item.selected);
            checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            checkBox.setVisibility(View.GONE);
        }
        // 收藏按钮状态
        View favouriteView = view.findViewById(R.id.favourite);
        if(favouriteVisible && !item.isFolder && !selectionMode)
        {
            favouriteView.setVisibility(View.VISIBLE);
            boolean contains = FavoritesManager.getInstance().contains(item);
            favouriteView.setActivated(contains);
        }
        else
        {
            favouriteView.setVisibility(View.GONE);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener l)
    {
        itemLongClickListener = l;
    }

    /** 绑定数据 */
    public void bindItem(FileViewHolder holder, int position)
    {
        FolderItem item = items.get(position);

        holder.itemView.setTag(position);
        holder.itemView.setLongClickable(longClickable);
        // 利用item的点击监听
        holder.favouriteView.setTag(holder.itemView.getTag());

        if(thumbnailEnabled && !item.isFolder)
        {
            // The file URI is built once and kept on the item, so later binds pass the same string
            // to ImageLoader.
            if(item.tag == null) item.tag = "file://" + item.path;
            ImageLoader.getInstance().displayImage((String)item.tag, holder.iconView, displayOptions,
                    imageLoadListener);
        }
        else
        {
            holder.iconView.setImageResource(FileListFragment.getFileIcon(item));
        }

        holder.nameView.setText(item.name);

        if(item.isFolder)
        {
            String info = item.fileCount > 0 ? String.valueOf(item.fileCount) : "";
            holder.infoView.setText(info);
        }
        else
        {
            holder.infoView.setText(formatSize(item.size));
        }

        // 复选框状态
        if(selectionMode)
        {
            holder.checkBox.setChecked(item.selected);
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
        }

        // 收藏按钮状态
        if(favouriteVisible && !item.isFolder && !selectionMode)
        {
            holder.favouriteView.setVisibility(View.VISIBLE);
            boolean contains = FavoritesManager.getInstance().contains(item);
            holder.favouriteView.setActivated(contains);
        }
        else
        {
            holder.favouriteView.setVisibility(View.GONE);
        }

        // The selectable background id is resolved once from the first bound row's theme and
        // reused for every later row.
        if(selectableBackgroundRes == 0)
        {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = holder.itemView.getContext().getTheme();
            theme.resolveAttribute(android.R.attr.selectableItemBackground,
                    typedValue, true);
            selectableBackgroundRes = typedValue.resourceId;
        }
        // Clearing first resets the view's stored resource id, so setBackgroundResource loads a
        // fresh drawable for a recycled row instead of returning early on an unchanged id.
        holder.itemView.setBackground(null);
        holder.itemView.setBackgroundResource(selectableBackgroundRes);
    }

    public void setOnItemClickListener(ItemClickListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * Copies the given elements into the adapter's own list and rebinds every row; later changes
     * to the caller's list aren't seen.
     */
    public void setItems(List<FolderItem> folderItems)
    {
        items.clear();
        items.addAll(folderItems);
        notifyDataSetChanged();
    }

    public void setLongClickable(boolean b)
    {
        longClickable = b;
    }

    public void setFavouriteVisible(boolean b)
    {
        favouriteVisible = b;
    }

    /** 创建 ViewHolder */
    public FileViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View view = View.inflate(parent.getContext(), R.layout.item_file_info, null);
        // The same adapter handles clicks on the row and on its favourite button; onClick tells
        // them apart by view id.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        FileViewHolder fileViewHolder = new FileViewHolder(view);
        fileViewHolder.favouriteView.setOnClickListener(this);
        return fileViewHolder;
    }

    public void setThumbnailEnabled(boolean b)
    {
        thumbnailEnabled = b;
        // Display options are built only the first time thumbnails are turned on, and they are
        // kept if thumbnails are turned off again.
        if(thumbnailEnabled && displayOptions == null)
        {
            displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_img)
                    .showImageForEmptyUri(R.mipmap.icon_default)
                    .showImageOnFail(R.mipmap.icon_img)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .build();
            // The new listener still shares the static fade-in history, so URIs that have already
            // faded don't fade again.
            imageLoadListener = new FadeInImageListener();
        }
    }

    public void setSelectionMode(boolean selectionMode)
    {
        this.selectionMode = selectionMode;
        // Rebinding all rows shows or hides every checkbox and favourite button for the new mode.
        notifyDataSetChanged();
    }

    public void clearItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        int pos = (int)v.getTag();
        // A tag can outlive a list that has shrunk, so positions past the end are ignored.
        if(pos < items.size())
        {
            if(v.getId() == R.id.favourite)
            {
                FolderItem folderItem = items.get(pos);
                // 收藏按钮
                if(v.isActivated())
                {
                    // Activated means the item was a favourite at bind time or after the last
                    // click, so this click removes it.
                    v.setActivated(false);
                    FavoritesManager.getInstance().remove(folderItem);
                }
                else
                {
                    v.setActivated(true);
                    FavoritesManager.getInstance().add(folderItem);
                }
            }
            else
            {
                if(itemClickListener != null)
                {
                    itemClickListener.onItemClick(v, items.get(pos));
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        int pos = (int)v.getTag();
        if(pos < items.size() && itemLongClickListener != null)
        {
            itemLongClickListener.onItemLongClick(v, items.get(pos));
        }
        // Always returns true, consuming the long press even when no listener is set or the
        // position is stale.
        return true;
    }
}

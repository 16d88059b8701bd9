package com.rentevio.ik.filemanager;

import android.view.View;

/**
 * Callback used by FileInfoAdapter when a row, not its favourite button, is clicked.
 */
public interface ItemClickListener
{
    /**
     * 列表项被单击
     * @param view     列表项视图
     * @param item     列表项数据
     */
    public void onItemClick(View view, FolderItem item);
}

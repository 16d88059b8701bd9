package com.rentevio.ik.filemanager;

import android.view.View;

/**
 * 列表项长按事件回调接口
 */
public interface OnItemLongClickListener {
	/**
	 * 列表项被长按下
	 * @param view 被长按的View
	 * @param item 该列表项的数据
	 * @return true 表示已处理
	 */
	boolean onItemLongClick(View view, FolderItem item);
}

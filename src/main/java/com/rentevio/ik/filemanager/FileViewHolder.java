/*
 * Looks up the icon, name, info, checkbox and favourite views of one list row once, so binding
 * code can reach them directly; the checkbox is made neither clickable nor focusable, so taps and
 * key focus go to the row itself.
 */
package com.rentevio.ik.filemanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevio.whiteboard.R;

/**
 * 文件列表项视图管理
 */
public class FileViewHolder extends RecyclerView.ViewHolder {
	
	/**
	 * 文件图标
	 */
	public ImageView iconView;
	/**
	 * 文件名
	 */
	public TextView nameView;
	/**
	 * 文件信息
	 */
	public TextView infoView;
	/**
	 * 文件项选择控件
	 */
	public CheckBox checkBox;
	/**
	 * 文件项收藏按钮
	 */
	public View favouriteView;

	public FileViewHolder(View itemView) {
		super(itemView);
		iconView = (ImageView)itemView.findViewById(R.id.icon);
		nameView = (TextView)itemView.findViewById(R.id.name);
		infoView = (TextView)itemView.findViewById(R.id.info);
		checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		favouriteView = itemView.findViewById(R.id.favourite);
	}
}

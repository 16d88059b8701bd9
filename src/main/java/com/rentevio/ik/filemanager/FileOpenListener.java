/*
 * Callback a hosting context implements to receive the file the user chose, as FavoritesFragment
 * uses on a tap.
 */
package com.rentevio.ik.filemanager;

import java.io.File;

public interface FileOpenListener {
	/**
	 * 当用户选择了一个文件
	 */
	void onFileSelected(File file);
}

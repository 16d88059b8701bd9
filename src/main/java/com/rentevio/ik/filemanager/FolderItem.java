/*
 * One row of a listing, folder or file, with its selection state and counts.
 */
package com.rentevio.ik.filemanager;

final class FolderItem {

	public boolean isFolder;
	public String path;
	public String name;
	public boolean selected;
	public Object tag;
	public long size;
	public int fileCount;

	/**
	 * Equality uses only path, and a FolderItem also equals a String holding the same path.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof FolderItem) {
			return ((FolderItem) o).path.equals(path);
		} else if (o instanceof String) {
			return ((String) o).equals(path);
		} else {
			return super.equals(o);
		}
	}
}

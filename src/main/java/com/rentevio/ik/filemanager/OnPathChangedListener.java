/*
 * Single-method callback interface that receives the FileListFragment it concerns.
 */
package com.rentevio.ik.filemanager;

public interface OnPathChangedListener {

    void onPathChanged(FileListFragment fileListFragment);

}

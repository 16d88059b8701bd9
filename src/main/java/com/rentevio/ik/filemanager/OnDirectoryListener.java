package com.rentevio.ik.filemanager;

/**
 * Called when a directory in the fragment is opened or closed.
 */
public interface OnDirectoryListener {

    void onDirectoryOpened(FileListFragment fileListFragment);

    void onDirectoryClosed(FileListFragment fileListFragment);

}

/*
 * Callback pair for the multi-select mode of a FileListFragment; each call passes the fragment
 * whose mode changed.
 */
package com.rentevio.ik.filemanager;

/**
 * Told when the fragment enters or leaves multi-select mode.
 */
public interface OnMultiSelectListener {

    void onMultiSelectEntered(FileListFragment fileListFragment);

    void onMultiSelectExited(FileListFragment fileListFragment);

}

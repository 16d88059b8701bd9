/*
 * Lists a directory for FileListFragment off the main thread. onPreExecute() sets the loading flag
 * and shows the spinner, doInBackground() calls listFiles() with the first path only, and
 * onPostExecute() hands the list to the adapter.
 */
package com.rentevio.ik.filemanager;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

class LoadFilesTask extends AsyncTask<String, Object, List> {

    final FileListFragment fragment;

    LoadFilesTask(FileListFragment f) {
        this.fragment = f;
    }

    protected List loadFiles(String... paths) {
        return fragment.listFiles(paths[0]);
    }

    protected void showFiles(List result) {
        fragment.isLoading = false;

        // A null result only clears the loading flag; a list that arrives while the fragment is
        // detached is kept in pendingList instead of being shown.
        if (result != null) {
            if (fragment.isAdded()) { // if fragment is attached to activity
                fragment.progressBar.setVisibility(View.INVISIBLE);
                fragment.fileAdapter.setItems(result);
                fragment.pendingList = null;
            } else {    // not attached to activity
                fragment.pendingList = result;
            }
        }
    }

    @Override
    protected List doInBackground(String... params) {
        return loadFiles(params);
    }

    @Override
    protected void onPostExecute(List result) {
        showFiles(result);
    }

    @Override
    protected void onPreExecute() {
        fragment.isLoading = true;
        if (fragment.isAdded()) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

}

/*
 * Spinner listener that takes the chosen position, looks up the browser's root path at the same
 * index, and navigates the local fragment there.
 */
package com.rentevio.ik.filemanager;

import android.view.View;
import android.widget.AdapterView;

class FolderSpinnerListener implements AdapterView.OnItemSelectedListener {

    final FileBrowser browser;

    FolderSpinnerListener(FileBrowser browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // rootPaths must have an entry for every spinner position.
        browser.localFragment.navigateTo(browser.rootPaths[position], true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing
    }

}

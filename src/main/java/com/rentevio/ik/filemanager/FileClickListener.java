/*
 * Click handler bound to one file of the browser. A directory switches the pager to its first page
 * and opens that path in the local fragment; anything else goes to FileListFragment.openFile.
 */
package com.rentevio.ik.filemanager;

import android.view.View;

import java.io.File;

class FileClickListener implements View.OnClickListener {

    final FileBrowser browser;
    final File file;

    FileClickListener(FileBrowser browser, File file) {
        super();
        this.browser = browser;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        if (file.isDirectory()) {
            browser.viewPager.setCurrentItem(0);
            // 打开 LocalFragment
            browser.localFragment.openPath(file.getAbsolutePath());
        } else {
            FileListFragment.openFile(browser, file.getAbsolutePath());
        }
    }

}

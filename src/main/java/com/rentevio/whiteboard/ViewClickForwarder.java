/*
 * A click listener that dismisses its one ApkDownloadDialog whenever any view it is set on is
 * clicked.
 */
package com.rentevio.whiteboard;

import android.view.View;

/**
 * Routes the cancel button to the dialog's dismiss; the download is cancelled when its view goes.
 */
class ViewClickForwarder implements View.OnClickListener {

    final ApkDownloadDialog dialog;

    ViewClickForwarder(ApkDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

/*
 * Click handler for the find-server dialog's disconnect button. It queues a disconnect on the
 * dialog's ServerHandler, which also dismisses the dialog.
 */
package com.rentevio.whiteboard;

import android.view.View;

class DisconnectClickListener implements View.OnClickListener {

    final FindServerDialogFragment dialog;

    DisconnectClickListener(FindServerDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.serverHandler.sendDisconnect();
    }
}

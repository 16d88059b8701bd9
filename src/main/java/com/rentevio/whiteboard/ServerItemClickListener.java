/*
 * Connects to the tapped server by reading the ServerInfo at the same position in the dialog's
 * servers list, which lines up with the adapter rows.
 */
package com.rentevio.whiteboard;

import android.view.View;
import android.widget.AdapterView;

import com.rentevio.ik.discovery.ServerInfo;

class ServerItemClickListener implements AdapterView.OnItemClickListener {

    final FindServerDialogFragment dialog;

    ServerItemClickListener(FindServerDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // -1 is AdapterView.INVALID_POSITION and is ignored.
        if (position == -1) {
            return;
        }
        dialog.serverHandler.sendConnect(((ServerInfo) dialog.servers.get(position)).host);
    }
}

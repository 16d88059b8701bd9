/*
 * Background check that the saved server answers on port 20159 before connecting to it. A null
 * query result sends nothing; otherwise the connect is queued on the dialog's ServerHandler.
 */
package com.rentevio.whiteboard;

import com.rentevio.ik.discovery.ServerDiscoverer;
import com.c.device.Logger;

class LastServerConnectThread extends Thread {

    final FindServerDialogFragment dialog;

    final String server;

    LastServerConnectThread(FindServerDialogFragment dialog, String server) {
        this.dialog = dialog;
        this.server = server;
    }

    @Override
    public void run() {
        if (ServerDiscoverer.query(server, 20159) != null) {
            Logger.info("FindServerDialogFragment",
                    "连接最后一次使用的服务");
            dialog.serverHandler.sendConnect(server);
        }
    }
}

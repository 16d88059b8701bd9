/*
 * Puts the find-server dialog's events in order through a Handler. The send methods can be called
 * from any thread; each builds a Message that handleMessage processes in turn on the handler's
 * looper thread. The connected flag makes the first connect or disconnect win, and later connects,
 * disconnects and discovered servers are dropped. The dialog is held weakly: if it has been
 * collected, a message still connects or disconnects but skips the dialog steps.
 */
package com.rentevio.whiteboard;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.rentevio.ik.discovery.ServerInfo;

import java.lang.ref.WeakReference;

class ServerHandler extends Handler {

    private static final int MSG_SERVER_ADD = 3;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_DISCONNECT = 2;

    /*
     * 发送消息都会进入 handleMessage， 故可以在这里阻塞多次连接
     */
    boolean connected;

    private WeakReference fragmentRef;

    ServerHandler(FindServerDialogFragment dialog) {
        fragmentRef = new WeakReference<>(dialog);
    }

    void sendServer(ServerInfo item) {
        Message msg = Message.obtain();
        msg.what = MSG_SERVER_ADD;
        msg.obj = item;
        sendMessage(msg);
    }

    void sendConnect(String server) {
        Message msg = Message.obtain();
        msg.what = MSG_CONNECT;
        msg.obj = server;
        sendMessage(msg);
    }

    final void sendDisconnect() {
        Message msg = Message.obtain();
        msg.what = MSG_DISCONNECT;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message message) {
        // Null if the dialog has been collected.
        FindServerDialogFragment dialog = (FindServerDialogFragment) fragmentRef.get();
        switch (message.what) {
            case MSG_CONNECT:
                if (connected) {
                    break;
                }
                // Set before the work, so a second connect queued behind this one is dropped.
                connected = true;
                String server = (String) message.obj;
                SharedPreferences preferences = App.getPreferences();
                // commit() writes at once; connectLastServer reads this host on a later
                // auto-connect.
                preferences.edit().putString("last_server", server).commit();
                CastService service = App.getRemoteService();
                if (service != null) {
                    service.connectTo(server);
                }
                // While the dialog is detached, its onResume does the dismiss, since it sees
                // connected set.
                if (dialog != null && dialog.isAttached()) {
                    dialog.dismiss();
                }
                break;
            case MSG_DISCONNECT:
                if (connected) {
                    break;
                }
                // Disconnect also sets connected, which stops discovery in onShow and makes
                // onResume dismiss.
                connected = true;
                service = App.getRemoteService();
                if (service != null) {
                    service.disconnect();
                }
                if (dialog != null && dialog.isAttached()) {
                    dialog.dismiss();
                }
                break;
            case MSG_SERVER_ADD:
                if (connected) {
                    break;
                }
                if (dialog != null) {
                    ServerInfo item = (ServerInfo) message.obj;
                    // Added to both lists in the same order so positions match for item clicks.
                    dialog.servers.add(item);
                    dialog.adapter.items.add(item.getDisplayName());
                    // The refresh waits for attachment; the dialog's onResume() refreshes the list later.
                    if (dialog.isAttached()) {
                        dialog.adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }
}

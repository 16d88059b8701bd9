package com.rentevio.whiteboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the session from reconnecting and drops the connection when the device shuts down or
 * reboots.
 */
class ShutdownReceiver extends BroadcastReceiver {

    final RemoteControlSession session;

    ShutdownReceiver(RemoteControlSession session) {
        this.session = session;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Set before disconnect so a concurrent connectTo cannot open a new connection.
        session.stopped = true;
        session.disconnect(); // 断开连接
    }
}

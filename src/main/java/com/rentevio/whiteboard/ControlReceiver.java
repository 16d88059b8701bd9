package com.rentevio.whiteboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.device.StatusBarUtils;

/**
 * Handles the notification buttons: the home action opens the app, the route action toggles the
 * screen projection.
 */
class ControlReceiver extends BroadcastReceiver {

    final RemoteControlSession session;

    ControlReceiver(RemoteControlSession session) {
        this.session = session;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        StatusBarUtils.collapseStatusBar(context);
        if (session.homeAction.equals(action)) {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (session.routeAction.equals(action)) {
            if (session.isProjecting()) {
                session.stopScreenProjection();
            } else {
                session.startScreenProjection();
            }
        }
    }
}

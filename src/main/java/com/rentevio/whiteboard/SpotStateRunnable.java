package com.rentevio.whiteboard;

import com.c.message.Message;
import com.rentevio.ik.msg.MsgSpotState;

/**
 * Applies the server's spot on/off reply to the session.
 */
class SpotStateRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgSpotState msg;

    SpotStateRunnable(RemoteControlSession session, MsgSpotState msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (msg.state == Message.ON) {
            session.onSpotOpened();
        } else {
            session.onSpotClosed();
        }
    }
}

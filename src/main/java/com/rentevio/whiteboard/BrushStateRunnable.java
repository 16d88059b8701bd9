package com.rentevio.whiteboard;

import com.c.message.Message;
import com.rentevio.ik.msg.MsgBrushState;

/**
 * Applies the server's brush on/off reply to the session.
 */
class BrushStateRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgBrushState msg;

    BrushStateRunnable(RemoteControlSession session, MsgBrushState msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (msg.state == Message.ON) {
            session.onBrushOpened();
        } else {
            session.onBrushClosed();
        }
    }
}

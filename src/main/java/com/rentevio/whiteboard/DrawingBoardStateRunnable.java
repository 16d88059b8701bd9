package com.rentevio.whiteboard;

import com.c.message.Message;
import com.rentevio.ik.msg.MsgDrawingBoardState;

/**
 * Applies the server's drawing board on/off reply to the session.
 */
class DrawingBoardStateRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgDrawingBoardState msg;

    DrawingBoardStateRunnable(RemoteControlSession session, MsgDrawingBoardState msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (msg.state == Message.ON) {
            session.onDrawingBoardOpened();
        } else {
            session.onDrawingBoardClosed();
        }
    }
}

package com.rentevio.whiteboard;

import com.rentevio.ik.msg.MsgMediaPlayState;

/**
 * Applies the server's media play state reply to the session.
 */
class MediaPlayStateRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgMediaPlayState msg;

    MediaPlayStateRunnable(RemoteControlSession session, MsgMediaPlayState msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.state) {
            case MsgMediaPlayState.STATE_STARTED:
                session.startMediaPlay();
                break;
            case MsgMediaPlayState.STATE_PAUSED:
                session.pauseMediaPlay();
                break;
            case MsgMediaPlayState.STATE_RESUME:
                session.resumeMediaPlay();
                break;
            case MsgMediaPlayState.STATE_STOPPED:
                session.stopMediaPlay();
                break;
            default:
                break;
        }
    }
}

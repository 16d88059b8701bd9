package com.rentevio.whiteboard;

import com.rentevio.ik.msg.MsgMediaPlayInfo;

/**
 * Stores the server's play progress in the session and shows it; the message is in microseconds,
 * the session and the controller use milliseconds.
 */
class MediaPlayInfoRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgMediaPlayInfo msg;

    MediaPlayInfoRunnable(RemoteControlSession session, MsgMediaPlayInfo msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        session.mediaPosition = msg.position / 1000;
        session.mediaDuration = msg.duration / 1000;
        session.mediaSeekable = msg.seekable;
        session.mediaPausable = msg.pausable;
        if (session.mediaPlayListener != null) {
            session.mediaPlayListener.onMediaPlayInfo(session.mediaPosition, session.mediaDuration,
                    msg.seekable, msg.pausable);
        }
    }
}

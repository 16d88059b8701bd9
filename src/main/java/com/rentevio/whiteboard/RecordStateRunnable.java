package com.rentevio.whiteboard;

import com.rentevio.ik.msg.MsgMediaRecordState;

/**
 * Applies the server's record state reply to the session.
 */
class RecordStateRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgMediaRecordState msg;

    RecordStateRunnable(RemoteControlSession session, MsgMediaRecordState msg) {
        this.session = session;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (msg.state) {
            case MsgMediaRecordState.STATE_STARTED:
                session.startRecord();
                break;
            case MsgMediaRecordState.STATE_PAUSED:
                session.pauseRecord();
                break;
            case MsgMediaRecordState.STATE_RESUME:
                session.resumeRecord();
                break;
            case MsgMediaRecordState.STATE_STOPPED:
                session.stopRecord();
                break;
            case MsgMediaRecordState.STATE_FAILED:
                session.failRecord();
                break;
            default:
                break;
        }
    }
}

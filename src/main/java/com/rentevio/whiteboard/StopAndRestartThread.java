/*
 * Disconnects the session on a new thread, then posts a RestartRunnable only when
 * App.isAppForeground() returns true.
 */
package com.rentevio.whiteboard;

class StopAndRestartThread extends Thread {
    final RemoteControlSession session;

    StopAndRestartThread(RemoteControlSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.disconnect();
        if (App.isAppForeground()) {
            session.post(new RestartRunnable(this));
        }
    }
}

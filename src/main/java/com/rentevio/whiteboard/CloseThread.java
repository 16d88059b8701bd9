/*
 * Runs the session's disconnect on a new thread; onConnectFailed starts it.
 */
package com.rentevio.whiteboard;

class CloseThread extends Thread {
    final RemoteControlSession session;

    CloseThread(RemoteControlSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.disconnect();
    }
}

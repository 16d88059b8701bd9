/*
 * Runs the session's disconnect on its own thread; onClosed starts it.
 */
package com.rentevio.whiteboard;

class DisconnectThread extends Thread {

    final RemoteControlSession session;

    DisconnectThread(RemoteControlSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.disconnect();
    }
}

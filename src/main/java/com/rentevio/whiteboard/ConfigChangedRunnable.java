/*
 * Applies a screen-size change from the server: it stores the new size on the session's current
 * connection and replays the screen listener's stop, start and size callbacks. A change whose
 * width or height is 0 or less is dropped entirely, so 1920x0 changes nothing.
 */
package com.rentevio.whiteboard;

import com.rentevio.ik.msg.MsgConfigChanged;

class ConfigChangedRunnable implements Runnable {
    final RemoteControlSession session;
    final MsgConfigChanged changed;

    ConfigChangedRunnable(RemoteControlSession session, MsgConfigChanged changed) {
        this.session = session;
        this.changed = changed;
    }

    @Override
    public void run() {
        int width = changed.screenWidth;
        int height = changed.screenHeight;
        if (width > 0 && height > 0) {
            // Copied to a local because disconnect can null the field from another thread.
            ServerConnectionThread connection = session.connection;
            if (connection != null) {
                connection.screenWidth = width;
                connection.screenHeight = height;
            }
            if (session.screenListener != null) {
                // The screen stream is stopped and started again before the new size is applied.
                session.screenListener.onScreenStopped();
                session.screenListener.onScreenStarted();
                session.screenListener.onScreenSizeChanged(width, height);
            }
        }
    }
}

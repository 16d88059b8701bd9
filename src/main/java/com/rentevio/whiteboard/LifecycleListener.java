package com.rentevio.whiteboard;

public interface LifecycleListener {
    void onSessionStarted();
    void onSessionStopped();
}

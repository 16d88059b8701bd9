package com.rentevio.whiteboard;

public interface LifecycleListener {
    void onShow();
    void onHide();
}

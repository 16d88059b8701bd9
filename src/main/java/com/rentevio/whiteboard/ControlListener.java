package com.rentevio.whiteboard;

/**
 * Told when the media control bar is shown or hidden.
 */
public interface ControlListener {

    void onControlsShown();

    void onControlsHidden();
}

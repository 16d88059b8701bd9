package com.rentevio.whiteboard;

/**
 * Callbacks for the start and stop controls; each press passes no arguments.
 */
public interface ControlListener {

    void onStartPressed();

    void onStopPressed();
}

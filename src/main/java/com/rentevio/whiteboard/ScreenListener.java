package com.rentevio.whiteboard;

/**
 * Receives placement and visibility changes for an on-screen element.
 */
public abstract interface ScreenListener {
	void moveTo(int x, int y);

	void show();

	void reset();
}

package com.rentevio.whiteboard;

/**
 * Told when the server's screen stream starts or stops, and of the server's screen size.
 */
public abstract interface ScreenListener {
	void onScreenSizeChanged(int width, int height);

	void onScreenStopped();

	void onScreenStarted();
}

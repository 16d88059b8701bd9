package com.rentevio.whiteboard;

/**
 * Lifecycle of a stream: start, pause, resume, stop, then release.
 */
public abstract interface StreamController {
	void release();

	void pause();

	void resume();

	void stop();

	void start();
}

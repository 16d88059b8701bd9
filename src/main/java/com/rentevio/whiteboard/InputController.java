package com.rentevio.whiteboard;

/**
 * Controls forwarding of pointer input; start, pause and stop manage its lifecycle.
 */
public interface InputController
{
	void release();

	void pause();

	void stop();

	void start();

	void sendMouseEvent(long dx, long dy, boolean leftDown, boolean rightDown);
}

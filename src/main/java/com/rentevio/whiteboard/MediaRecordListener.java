package com.rentevio.whiteboard;

/**
 * Told of the server's recording: started, paused, resumed, stopped, or failed.
 */
public abstract interface MediaRecordListener {
	void onRecordFailed();

	void onRecordResumed();

	void onRecordStopped();

	void onRecordPaused();

	void onRecordStarted();
}

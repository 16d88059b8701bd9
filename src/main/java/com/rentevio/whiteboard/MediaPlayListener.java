package com.rentevio.whiteboard;

/**
 * Told of the server's media playback: started, paused, resumed, stopped, and its progress.
 */
public interface MediaPlayListener
{
	void onMediaPlayStopped();

	void onMediaPlayResumed();

	void onMediaPlayPaused();

	void onMediaPlayStarted();

	void onMediaPlayInfo(long position, long duration, boolean seekable, boolean pausable);
}

package com.rentevio.whiteboard;

/**
 * Notified when the spotlight on the server opens or closes.
 */
public interface SpotListener
{
	void onSpotClosed(CastService service);

	void onSpotOpened(CastService service);
}

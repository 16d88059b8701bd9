package com.rentevio.whiteboard;

/**
 * Notified when a CastService connects or disconnects.
 */
public interface ConnectionListener
{
	void onDisconnected(CastService service);

	void onConnected(CastService service);
}

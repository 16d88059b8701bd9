/*
 * Receiver of one complete inbound frame body, given as a slice of buf.
 */
package com.c.net;

public interface DataListener {
	
	void onData(String ip, byte[] buf, int offset, int size);
}

/*
 * Notified with the new local IP, or null when none is available.
 */
package com.c.net;

public interface IpListener {
	
	void onIpChanged(String ip);
}

/*
 * Callbacks for connection events; ConnectTask passes client.host as the address.
 */
package com.c.net;

public interface ConnectionCallback {
	
	void onConnected(String address);
	
	void onConnectFailed(String address);
	
	void onError(String address, int cause);
	
	void onClosed();
}

/*
 * Transport abstraction that MessengerBinder drives for sending and feeds inbound data back
 * through its listener.
 */
package com.c.net;

import java.util.List;

public abstract class Protocol {
	
	protected DataListener listener;
	
	/**
	 * dispatch treats the return value as the number of bytes written and compares it with length.
	 */
	public abstract int send(byte[] buffer, int offset, int length, String address);
	/**
	 * Implementations add every address that could not be reached to unsent when it is non-null;
	 * dispatch treats an empty list as success.
	 */
	public abstract void sendTo(byte[] buffer, int offset, int length, List addresses, List unsent);
	
	public DataListener getListener() {
		return this.listener;
	}
	
	public void setListener(DataListener listener) {
		this.listener = listener;
	}
	
}

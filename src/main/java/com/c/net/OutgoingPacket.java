/*
 * One queued send: the target address list (null means a single send with a null address) and a
 * slice of a byte array, stored by reference as given.
 */
package com.c.net;

import java.util.List;

final class OutgoingPacket {
	final MessengerBinder owner;
	List addresses;
	byte[] bytes;
	int offset;
	int length;
	
	public OutgoingPacket(MessengerBinder owner, List addresses, byte[] bytes, int offset, int length) {
		this.owner = owner;
		this.addresses = addresses;
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}
}

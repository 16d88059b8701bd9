package com.c.net;

import java.util.List;

final class OutgoingPacket {
	final MessengerBinder owner;
	List list;
	byte[] bytes;
	int offset;
	int length;
	
	public OutgoingPacket(MessengerBinder owner, List address, byte[] bytes, int offset, int length) {
		this.owner = owner;
		this.list = address;
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}
}

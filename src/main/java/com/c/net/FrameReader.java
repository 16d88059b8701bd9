/*
 * Reads length-prefixed frames from a TcpClient's socket channel, one selector event at a time.
 * Each frame starts with a 4-byte little-endian body length followed by that many body bytes. The
 * reader alternates between a header state and a body state (inBody), keeping partial progress in
 * buffer and bytesRead across calls. When a body is complete, the reader passes it to the client's
 * DataListener and resets for the next header. End of stream or a read error cancels the key and
 * calls disconnect(2).
 */
package com.c.net;

import com.c.device.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

class FrameReader implements SelectorHandler {
	final TcpClient tcpClient;
	
	private ByteBuffer buffer;
	private int bodyLength;
	private int bytesRead;
	private boolean inBody;
	
	public FrameReader(TcpClient tcpClient) {
		this.tcpClient = tcpClient;
		this.inBody = false;
		this.bodyLength = 0;
		this.bytesRead = 0;
		// Starts with a 1,048,576-byte buffer; limiting it to 4 makes the first reads fill only
		// the header.
		this.buffer = ByteBuffer.allocate(0x100000);
		this.buffer.clear();
		this.buffer.limit(4);
	}
	
	@Override
	public void handleSelect(Selector selector, SelectionKey key) {
		SocketChannel channel = (SocketChannel)key.channel();
		int nread = 0;
		
		if (inBody) {
			try {
				nread = channel.read(buffer);
				if (nread > 0) {
					bytesRead += nread;
					tcpClient.lastActiveTime = System.currentTimeMillis();
					// When a body is longer than the current capacity, the buffer fills before the
					// frame ends, so it is enlarged and reading continues on the next select.
					if (bytesRead < bodyLength && !buffer.hasRemaining()) {
						growBuffer();
					}
					if (bytesRead == bodyLength) {
						buffer.flip();
						Socket socket = channel.socket();
						InetSocketAddress remoteAddress = (InetSocketAddress)socket.getRemoteSocketAddress();
						String ip = remoteAddress.getAddress().getHostAddress();
						DataListener listener = tcpClient.getListener();
						
						if (listener != null) {
							// The buffer is reused after this call returns, so the listener must
							// consume or copy the bytes before returning.
							listener.onData(ip, buffer.array(), buffer.arrayOffset(), bodyLength);
						}
						buffer.clear();
						buffer.limit(4);
						bodyLength = 0;
						bytesRead = 0;
						inBody = false;
					}
				}
			} catch (IOException e) {
				nread = -2;
				Logger.error("TcpClient", "read data error...");
				e.printStackTrace();
			}
			
		} else {
			try {
				nread = channel.read(buffer);
				// A header can arrive over several selects; it is decoded only once all 4 bytes
				// are in. Example: bytes 10 00 00 00 read big-endian as 0x10000000, and reversing
				// gives a body length of 16.
				if (buffer.position() == 4) {
					buffer.flip();
					// frame header: body length as a little-endian int
					bodyLength = Integer.reverseBytes(buffer.getInt());
					// A zero or negative length counts as an empty frame: the reader stays in
					// header state and only the activity time is refreshed.
					if (bodyLength > 0) {
						bytesRead = 0;
						buffer.clear();
						buffer.limit(Math.min(bodyLength, buffer.capacity()));
						inBody = true;
						tcpClient.lastActiveTime = System.currentTimeMillis();
					} else {
						buffer.clear();
						buffer.limit(4);
						tcpClient.lastActiveTime = System.currentTimeMillis();
					}
				}
			} catch (IOException e) {
				nread = -2;
				Logger.error("TcpClient", "read the first four bytes error...");
				e.printStackTrace();
			}
		}
		
		// A zero-byte read only logs a warning. A negative count means end of stream (-1) or the
		// -2 set after an exception, and both close the connection.
		if (nread == 0) {
			Logger.warn("TcpClient", String.format("read %d bytes", nread));
		} else if (nread < 0) {
			key.cancel();
			tcpClient.disconnect(2);
		}
	}
	
	private void growBuffer() {
		// Doubles the capacity, but never beyond the body length. Example: capacity 1 MiB with a 3
		// MiB body grows to 2 MiB, then to 3 MiB. The larger buffer is kept for later frames.
		int capacity = (int)Math.min((long)bodyLength, (long)buffer.capacity() * 2);
		ByteBuffer larger = ByteBuffer.allocate(capacity);
		buffer.flip();
		larger.put(buffer);
		larger.limit(capacity);
		buffer = larger;
	}
}

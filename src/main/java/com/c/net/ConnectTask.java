/*
 * Finishes a pending non-blocking TCP connect for a TcpClient and moves the channel from connect
 * handling to frame reading. On success it sets the client's connected flag and activity time and
 * reports onConnected. On an IOException it reports onConnectFailed.
 */
package com.c.net;

import com.c.device.Logger;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

class ConnectTask implements SelectorHandler {
	final TcpClient client;
	
	ConnectTask(TcpClient client) {
		this.client = client;
	}
	
	@Override
	public void handleSelect(Selector selector, SelectionKey key) {
		SocketChannel channel = (SocketChannel)key.channel();
		SelectionKey token = null;
		
		try {
			if (channel.isConnectionPending()) {
				channel.finishConnect();
			}
			// Registering again on the same selector reuses the channel's key with read interest
			// and swaps its attachment, so later selects reach FrameReader instead of this task.
			token = channel.register(selector, SelectionKey.OP_READ);
			token.attach(new FrameReader(client));
			channel.socket().setSoTimeout(10 * 1000);
			// Resets the activity clock so the heartbeat thread's 15 s silence check starts from
			// the moment of connection.
			client.lastActiveTime = System.currentTimeMillis();
			client.connected = true;
			Logger.info("TcpClient", String.format("connected to %s:%d", client.host, client.port));
			if (client.callback != null) {
				client.callback.onConnected(client.host);
			}
		} catch (IOException e) {
			Logger.error("TcpClient", "client connect fail!");
			e.printStackTrace();
			// The key is only non-null if registration succeeded before the failure, so it is
			// cancelled only then.
			if (token != null) {
				token.cancel();
			}
			client.connected = false;
			if (client.callback != null) {
				client.callback.onConnectFailed(client.host);
			}
		}
	}
}

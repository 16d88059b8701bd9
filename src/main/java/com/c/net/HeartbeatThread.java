/*
 * Watchdog loop for a TcpClient that wakes every 500 ms until the client's stopped flag is set.
 * While the client is connected, it sends a heartbeat if heartbeats are enabled and disconnects
 * with cause 2 when that write returns a negative count.
 */
package com.c.net;

import com.c.device.Logger;

class HeartbeatThread extends Thread {
	final TcpClient client;
	
	HeartbeatThread(TcpClient client) {
		this.client = client;
	}
	
	@Override
	public void run() {
		while (!client.stopped.get()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				
			}
			if (client.connected) {
				if (client.heartbeatEnabled) {
					int nwrite = client.sendHeartbeat();
					if (nwrite < 0) {
						client.disconnect(2);
						Logger.error("TcpClient", String.format("write %d bytes", nwrite));
					}
				}
				// lastActiveTime is refreshed by ConnectTask and by every frame read in
				// FrameReader, so 15 s without inbound data ends the connection with cause 1.
				if (System.currentTimeMillis() - client.lastActiveTime > 15 * 1000) {
					Logger.error("TcpClient", "没检测到心跳包");
					client.disconnect(1);
				}
			}
		}
	}
}

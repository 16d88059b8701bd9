/*
 * Keeps one TCP connection to a host and frames every write as a 4-byte little-endian length
 * followed by the bytes. prepare must run before connect. connect starts a non-blocking connect,
 * registers the channel for OP_CONNECT with a ConnectTask, then starts the selector thread (run)
 * and a HeartbeatThread. run hands each ready key to the SelectorHandler attached to it, while
 * writes can come from any thread and are serialized by writeLock. connected gates every write,
 * disconnect reports a lost link only once, and close ends the loop through stopped.
 */
package com.c.net;

import com.c.device.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TCP 客户端：一个 Selector 线程负责连接和读取，帧格式为 4 字节小端长度 + 数据，长度为 0 的帧是心跳包。
 */
public class TcpClient extends Protocol implements Runnable {
	
	final String host;
	final int port;
	
	ConnectionCallback callback;
	
	/**
	 * Volatile because writers on other threads read it while disconnect and close clear it;
	 * writeFrame refuses to send while it is false.
	 */
	volatile boolean connected;
	volatile long lastActiveTime;
	/**
	 * Atomic so the shutdown in close runs once even if several threads call it.
	 */
	final AtomicBoolean stopped = new AtomicBoolean(false);
	boolean heartbeatEnabled = true;
	
	private Selector selector;
	private SocketChannel channel;
	private final Object writeLock = new Object();
	
	public TcpClient(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * 打开 Selector 和非阻塞的 SocketChannel
	 */
	public void prepare() {
		try {
			selector = Selector.open();
			channel = SocketChannel.open();
			channel.configureBlocking(false);
		} catch (IOException e) {
			Logger.error("TcpClient", "prepare fail!");
			e.printStackTrace();
		}
	}
	
	public void setDataListener(DataListener listener) {
		setListener(listener);
	}
	
	public void setConnectionCallback(ConnectionCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * 发起连接；结果由 ConnectTask 在 Selector 线程中回调
	 */
	public void connect() {
		try {
			// On a non-blocking channel this only starts the handshake; completion is signalled
			// through the OP_CONNECT key.
			channel.connect(new InetSocketAddress(host, port));
			// Registered before the selector thread starts, so register does not wait on select.
			channel.register(selector, SelectionKey.OP_CONNECT, new ConnectTask(this));
		} catch (Exception e) {
			Logger.error("TcpClient", String.format("connect to %s:%d fail!", host, port));
			e.printStackTrace();
			closeChannel();
			// The selector is closed here because on this path the selector thread, which would
			// close it, never starts.
			try {
				if (selector != null) {
					selector.close();
				}
			} catch (IOException ignored) {
			}
			if (callback != null) {
				callback.onConnectFailed(host);
			}
			return;
		}
		new Thread(this, "TcpClient").start();
		new HeartbeatThread(this).start();
	}
	
	@Override
	public void run() {
		while (!stopped.get()) {
			try {
				// The one-second timeout lets the loop see stopped even when no events arrive;
				// close also calls wakeup to end the wait sooner.
				if (selector.select(1000) > 0) {
					Iterator iterator = selector.selectedKeys().iterator();
					while (iterator.hasNext()) {
						SelectionKey key = (SelectionKey)iterator.next();
						// The key must leave the selected set, or the next select would hand it
						// out again.
						iterator.remove();
						if (key.isValid()) {
							((SelectorHandler)key.attachment()).handleSelect(selector, key);
						}
					}
				}
			} catch (Exception e) {
				Logger.error("TcpClient", "select error...");
				e.printStackTrace();
				break;
			}
		}
		try {
			selector.close();
		} catch (IOException e) {
		}
	}
	
	@Override
	public int send(byte[] buffer, int offset, int length, String address) {
		return writeFrame(buffer, offset, length);
	}
	
	/**
	 * 只有发往本连接主机的地址会被发送，其余地址放入 unsent
	 */
	@Override
	public void sendTo(byte[] buffer, int offset, int length, List addresses, List unsent) {
		for (Object address : addresses) {
			// Addresses are compared with host as plain strings, so another spelling of the same
			// host counts as unsent.
			if (!host.equals(address) || writeFrame(buffer, offset, length) != length) {
				if (unsent != null) {
					unsent.add(address);
				}
			}
		}
	}
	
	/**
	 * 发送心跳包（长度为 0 的帧）
	 * @return 失败时小于 0
	 */
	int sendHeartbeat() {
		return writeFrame(null, 0, 0);
	}
	
	private int writeFrame(byte[] buffer, int offset, int length) {
		if (!connected) {
			return -1;
		}
		ByteBuffer header = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		header.putInt(length);
		header.flip();
		// A gathering write sends the header and then the body, and the loop runs until both are
		// drained. A heartbeat wraps an empty array, so its frame is just a zero length.
		ByteBuffer[] frame = { header, ByteBuffer.wrap(buffer != null ? buffer : new byte[0], offset, length) };
		// The lock stops frames from different threads from interleaving on the stream.
		synchronized (writeLock) {
			try {
				// The channel is non-blocking, so a full socket buffer writes 0 bytes; wait and retry.
				while (frame[1].hasRemaining() || header.hasRemaining()) {
					if (channel.write(frame) == 0) {
						if (!connected) {
							return -1;
						}
						Thread.sleep(2);
					}
				}
			} catch (Exception e) {
				Logger.error("TcpClient", "write data error...");
				e.printStackTrace();
				return -1;
			}
		}
		return length;
	}
	
	/**
	 * 连接异常断开：1 心跳超时，2 读写错误
	 */
	void disconnect(int cause) {
		// Checking and clearing connected under the lock lets only the first caller close the
		// channel and report the error.
		synchronized (this) {
			if (!connected) {
				return;
			}
			connected = false;
		}
		Logger.error("TcpClient", String.format("disconnected from %s:%d, cause %d", host, port, cause));
		closeChannel();
		if (callback != null) {
			callback.onError(host, cause);
		}
	}
	
	/**
	 * 关闭连接并结束 Selector 线程和心跳线程
	 */
	public void close() {
		if (stopped.getAndSet(true)) {
			return;
		}
		connected = false;
		closeChannel();
		if (selector != null) {
			selector.wakeup();
		}
	}
	
	private void closeChannel() {
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
		}
	}
}

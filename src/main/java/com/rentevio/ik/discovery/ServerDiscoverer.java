/*
 * Finds servers on the local Wifi network over UDP. run works out the subnet broadcast address
 * from DHCP info and sends up to five MsgClientInfo probes. After each probe it collects
 * MsgServerInfo replies until a two-second receive times out, and reports each new host once to
 * the listener. query does the same against one host with up to three one-second attempts and
 * returns the first reply. cancel sets a flag and closes the shared socket, so a blocked receive
 * ends with an exception.
 */
package com.rentevio.ik.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.c.device.IpUtils;
import com.c.device.Logger;
import com.c.message.Message;
import com.rentevio.ik.msg.MsgClientInfo;
import com.rentevio.ik.msg.MsgServerInfo;
import com.rentevio.whiteboard.App;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在本机 Wifi 所在的局域网内搜索服务器：向该网络的广播地址的 UDP 端口发送探测包，服务器向来源地址应答。
 * 探测包是一个 MsgClientInfo，应答包是服务器的 MsgServerInfo，每个数据报正好是一个 Message.toBytes()。
 */
public class ServerDiscoverer implements Runnable {
	
	private static final String TAG = "ServerDiscoverer";
	private static final int PROBE_COUNT = 5;		// 广播次数
	private static final int PROBE_TIMEOUT = 2000;	// 等待应答的时间（毫秒）
	private static final int QUERY_COUNT = 3;
	private static final int QUERY_TIMEOUT = 1000;
	
	private final int port;
	private volatile OnServerFoundListener listener;
	/**
	 * Volatile because cancel runs on a different thread from the discovery loop.
	 */
	private volatile boolean cancelled;
	/**
	 * Set by run so that cancel can close it from another thread and unblock receive.
	 */
	private volatile DatagramSocket socket;
	
	public ServerDiscoverer(int port) {
		this.port = port;
	}
	
	public void setListener(OnServerFoundListener listener) {
		this.listener = listener;
	}
	
	public void start() {
		new Thread(this, TAG).start();
	}
	
	public void cancel() {
		cancelled = true;
		DatagramSocket s = socket;
		if (s != null) {
			s.close();
		}
	}
	
	@Override
	public void run() {
		String broadcast = getBroadcastAddress(App.getInstance());
		if (broadcast == null) {
			Logger.error(TAG, "没有连接Wifi网络");
			return;
		}
		List<String> hosts = new ArrayList<>();
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
			// Stored before any blocking call, so from here on a cancel can close it.
			socket = s;
			s.setBroadcast(true);
			s.setSoTimeout(PROBE_TIMEOUT);
			InetAddress address = InetAddress.getByName(broadcast);
			for (int i = 0; i < PROBE_COUNT && !cancelled; i++) {
				sendProbe(s, address, port);
				ServerInfo server;
				// Reads replies until one receive times out, then sends the next probe, so five
				// probes take at least ten seconds unless cancelled.
				while (!cancelled && (server = receive(s)) != null) {
					// Each probe is answered again, so a server is reported only once.
					if (!hosts.contains(server.host)) {
						hosts.add(server.host);
						OnServerFoundListener l = listener;
						if (l != null) {
							l.onServerFound(server);
						}
					}
				}
			}
		} catch (IOException e) {
			// cancel closes the socket, which makes receive throw, so that exception is expected
			// and not printed.
			if (!cancelled) {
				e.printStackTrace();
			}
		} finally {
			if (s != null) {
				s.close();
			}
		}
	}
	
	/**
	 * 向一个主机询问是否有服务器（阻塞）
	 * @return 没有服务器应答时为 null
	 */
	public static ServerInfo query(String host, int port) {
		DatagramSocket s = null;
		try {
			s = new DatagramSocket();
			s.setSoTimeout(QUERY_TIMEOUT);
			InetAddress address = InetAddress.getByName(host);
			// Returns on the first valid reply; after three one-second timeouts the result is
			// null.
			for (int i = 0; i < QUERY_COUNT; i++) {
				sendProbe(s, address, port);
				ServerInfo server = receive(s);
				if (server != null) {
					return server;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}
		return null;
	}
	
	/**
	 * Wifi 网络的广播地址：ipAddress & netmask | ~netmask
	 * @return 没有连接 Wifi 时为 null
	 */
	static String getBroadcastAddress(Context context) {
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager != null ? wifiManager.getDhcpInfo() : null;
		if (dhcp == null || dhcp.ipAddress == 0) {
			return null;
		}
		// Some systems leave the netmask 0, which would give 255.255.255.255; take the /24 then.
		int netmask = dhcp.netmask != 0 ? dhcp.netmask : 0x00ffffff;
		return IpUtils.intToIp((dhcp.ipAddress & netmask) | ~netmask);
	}
	
	private static void sendProbe(DatagramSocket s, InetAddress address, int port) throws IOException {
		MsgClientInfo info = new MsgClientInfo();
		info.name = Build.MODEL;
		info.platform = MsgClientInfo.PLATFORM_ANDROID;
		info.versionName = App.getVersionName();
		info.versionCode = App.getVersionCode();
		byte[] bytes = info.toBytes();
		s.send(new DatagramPacket(bytes, bytes.length, address, port));
	}
	
	/**
	 * 接收下一个 MsgServerInfo 应答，忽略其他数据报
	 * @return 超时则为 null
	 */
	private static ServerInfo receive(DatagramSocket s) throws IOException {
		// 64 KiB holds any UDP datagram, so a reply is never cut short.
		byte[] buffer = new byte[0x10000];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				s.receive(packet);
			} catch (SocketTimeoutException e) {
				return null;
			}
			// Datagrams shorter than the 4-byte length prefix are skipped because fromBytes would
			// throw on them; anything that does not decode to a MsgServerInfo is ignored and
			// receive is called again.
			Message msg = packet.getLength() >= 4 ? Message.fromBytes(packet.getData(), packet.getOffset(), packet.getLength()) : null;
			if (msg instanceof MsgServerInfo) {
				// The host is the reply's source address, not anything the server states about
				// itself.
				return new ServerInfo(packet.getAddress().getHostAddress(), ((MsgServerInfo)msg).name);
			}
		}
	}
}

/*
 * Reads local network addresses in two ways: by walking every network interface for the first
 * non-loopback IPv4 address, or by asking the Wifi service for the connected address and
 * formatting it with IpUtils. Both return null instead of throwing when nothing is found.
 */
package com.c.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class NetUtils {
	
	/**
	 * 获取本机第一个非回环的 IPv4 地址（以太网）
	 * @return 没有则为 null
	 */
	public static InetAddress getLocalAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 and loopback addresses are skipped, and when several addresses qualify,
					// interface order decides which one wins.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取 Wifi 的 IP 地址
	 * @param context
	 * @return 未连接时为 null
	 */
	public static String getWifiIp(Context context) {
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
		// WifiInfo keeps the address in the same little-endian order as IpUtils.
		if (info == null || info.getIpAddress() == 0) {
			// An address of 0 means no Wifi connection, so null is returned instead of 0.0.0.0.
			return null;
		}
		return IpUtils.intToIp(info.getIpAddress());
	}
}

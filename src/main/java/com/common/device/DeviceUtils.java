/*
 * Finds the first non-loopback interface that reports a 6-byte hardware address and formats that
 * address as six colon-separated uppercase hex pairs.
 */
package com.common.device;

import java.net.NetworkInterface;
import java.util.Enumeration;

public final class DeviceUtils {
	
	/**
	 * 获取本机第一个非回环网卡的 MAC 地址，如 "00:11:22:AA:BB:CC"
	 * @return 没有则为空字符串
	 */
	public static String getMacAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					// %02X on a byte prints its unsigned value, so 0xAA shows as AA and not as a
					// negative number.
					return String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

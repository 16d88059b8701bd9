/*
 * Converts dotted IPv4 strings to an int and back, storing the first octet in the lowest byte.
 * InetAddress parses the string, and any parse or lookup failure surfaces as
 * IllegalArgumentException.
 */
package com.c.device;

import java.net.InetAddress;

public class IpUtils {
	
	/**
	 *  将ip地址转换成int值
	 * @param ipstr ip地址 xxx.xxx.xxx.xxx
	 * @return int值
	 */
	public static int ipToInt(String ipstr) {
		
		try {
			return bytesToInt(getAddressBytes(ipstr));
		} catch (Exception e) {
			throw new IllegalArgumentException (ipstr + " is invalid IP");
		}
	}

	// user little order
	private static int bytesToInt(byte[] bytes){
		
		return  bytes[0] & 0xFF | (bytes[1] << 8 ) & 0xFF00 | (bytes[2] << 16) & 0xFF0000 | (bytes[3] << 24 ) & 0xFF000000;
	}
	
	/**
	 * int值转换成ip字符串
	 * @param ip
	 * @return
	 */
	public static String intToIp(int ip){
		StringBuffer sb = new StringBuffer();
		sb.append(ip & 0xff).append(".");
		sb.append((ip >> 8 ) & 0xff).append(".");
		sb.append((ip >> 16) & 0xff).append(".");
		sb.append((ip >> 24) & 0xff);
		return sb.toString();
	}
	
	private static byte[] getAddressBytes(String ipstr) {
		try {
			return InetAddress.getByName(ipstr).getAddress();
		} catch (Exception e) {
			throw new IllegalArgumentException (ipstr + " is invalid IP");
		}
	}

}

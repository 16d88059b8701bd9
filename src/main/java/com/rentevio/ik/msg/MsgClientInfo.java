/*
 * Client identity message carrying a unique id, MAC, name, platform, version and FTP address. It
 * is built empty, or through Message from a type, optionally with encoded bytes.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 客户端信息请求/响应。
 */
public class MsgClientInfo extends Message {

	/**
	 * Allowed values for the platform field.
	 */
	public static final String PLATFORM_ANDROID = "android";
	public static final String PLATFORM_PC = "pc";

	public String uniqueId;
	/**
	 * 客户端Mac
	 */
	public String mac;
	/**
	 * 客户端名称
	 */
	public String name;
	/**
	 * 系统平台。参考 PLATFORM_* 常数。
	 */
	public String platform;
	/**
	 * 客户端版本名称。
	 */
	public String versionName;
	/**
	 * 客户端版本号。
	 */
	public int versionCode;
	/**
	 * FTP 地址，用于文件传输。
	 */
	public String ftpUrl;

	public MsgClientInfo() {
	}

	public MsgClientInfo(int type) {
		super(type);
	}

	public MsgClientInfo(int type, byte[] dataBytes) {
		super(type, dataBytes);
	}

	@Override
	public String toString() {
		// Lists only mac, name, platform, versionName and versionCode; uniqueId and ftpUrl are
		// left out.
		return String.format("mac = %s\nname = %s\nplatform = %s\nversionName = %s\nversionCode = %d",
				mac,
				name,
				platform,
				versionName,
				versionCode);
	}
}

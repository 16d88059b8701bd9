/*
 * Server identity message carrying id, name, platform, version, screenWidth and screenHeight, FTP
 * address and the useable flag. It is built empty, or through Message from a type, optionally with
 * encoded bytes.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 服务器信息请求/响应。
 */
public class MsgServerInfo extends Message {

	public static final String PLATFORM_ANDROID = "android";
	public static final String PLATFORM_PC = "pc";

	/**
	 * 服务器ID
	 */
	public long serverId;
	/**
	 * 服务器名称
	 */
	public String name;
	/**
	 * 系统平台。参考 PLATFORM_* 常数。
	 */
	public String platform;
	/**
	 * 服务器端版本名称。
	 */
	public String versionName;
	/**
	 * 服务器端版本号。
	 */
	public int versionCode;

	public int screenWidth, screenHeight;

	/**
	 * FTP 地址，用于文件传输。
	 */
	public String ftpUrl;

	public boolean useable;

	public MsgServerInfo() {
	}

	public MsgServerInfo(int type) {
		super(type);
	}

	public MsgServerInfo(int type, byte[] dataBytes) {
		super(type, dataBytes);
	}

	@Override
	public String toString() {
		// serverId is a long but is printed with %s through boxing; the screen size and ftpUrl are
		// not printed.
		return String.format("serverId = %s\nname = %s\nplatform = %s\nversionName = %s\nversionCode = %d\nuseable = %s",
				serverId,
				name,
				platform,
				versionName,
				versionCode,
				useable);
	}
}

/*
 * Immutable pair of a replying server's source address and its advertised name; the display name
 * falls back to the address when the name is null or empty.
 */
package com.rentevio.ik.discovery;

import android.text.TextUtils;

/**
 * 搜索到的服务器
 */
public class ServerInfo {
	
	/**
	 * 服务器地址（应答包的来源地址）
	 */
	public final String host;
	/**
	 * 服务器名称（MsgServerInfo.name）
	 */
	public final String name;
	
	public ServerInfo(String host, String name) {
		this.host = host;
		this.name = name;
	}
	
	/**
	 * 列表中显示的名称：服务器名称，没有名称时为地址
	 */
	public String getDisplayName() {
		return TextUtils.isEmpty(name) ? host : name;
	}
}

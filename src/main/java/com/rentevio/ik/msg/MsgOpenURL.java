/*
 * Asks for a URL to be opened, along with its resource type; url is null when default-constructed.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 打开URL事件。
 */
public class MsgOpenURL extends Message {

	/**
	 * 地址
	 */
	public String url;
	/**
	 * 资源类型，同 MsgFile.RES_TYPE_* 系列常数
	 */
	public int type;

	public MsgOpenURL() {
	}

	public MsgOpenURL(String url, int type) {
		this.url = url;
		this.type = type;
	}
}

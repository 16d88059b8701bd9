/*
 * Carries the server's new screen size; both fields stay 0 until filled in.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 服务器配置（屏幕尺寸）变化事件。
 */
public class MsgConfigChanged extends Message {

	/**
	 * Screen size of the server, in pixels.
	 */
	public int screenWidth, screenHeight;

	public MsgConfigChanged() {
	}
}

package com.rentevio.ik.msg;

import com.c.message.Message2;

/**
 * 服务器配置（屏幕尺寸）变化事件。
 */
public class MsgConfigChanged extends Message2 {

	/**
	 * Screen size of the server, in pixels.
	 */
	public int screenWidth, screenHeight;

	public MsgConfigChanged() {
	}
}

/*
 * Spot feature message whose action takes one of the ACTION_* codes.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * Spot 事件。
 */
public class MsgSpot extends Message {

	/**
	 * 请求关闭。
	 */
	public static final int ACTION_REQUEST_CLOSE = 0;
	/**
	 * 请求开启。
	 */
	public static final int ACTION_REQUEST_OPEN = 1;
	/**
	 * 请求毛玻璃模式。
	 */
	public static final int ACTION_GLASS = 2;
	/**
	 * 请求形状模式。
	 */
	public static final int ACTION_SHAPE = 3;

	/**
	 * 动作，参见 ACTION_* 系列常量。
	 */
	public int action;

	/**
	 * action defaults to 0, which equals ACTION_REQUEST_CLOSE.
	 */
	public MsgSpot() {
	}

	public MsgSpot(int action) {
		this.action = action;
	}
}

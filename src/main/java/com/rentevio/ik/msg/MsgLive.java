/*
 * Requests that the live video session named by sessionId start or stop; a default message has
 * action 0, ACTION_STOP.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 视频直播请求
 */
public class MsgLive extends Message {

	public static final int ACTION_STOP = 0;
	public static final int ACTION_START = 1;

	public long sessionId;
	/**
	 * 动作，参考 ACTION_* 系列常数
	 */
	public int action;

	public MsgLive() {
	}
}

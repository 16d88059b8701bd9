/*
 * Asks the recorder to stop, start, pause, resume or play. enableClientVoice travels with every
 * action and defaults to false, and a default message has action 0, ACTION_STOP.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 录制请求事件。
 */
public class MsgMediaRecord extends Message {

	public static final int ACTION_STOP = 0;
	public static final int ACTION_START = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_RESUME = 3;
	public static final int ACTION_PLAY = 4;

	/**
	 * 动作，参考 ACTION_* 系列常数
	 */
	public int action;
	/**
	 * 是否录入客户端声音
	 */
	public boolean enableClientVoice;

	public MsgMediaRecord() {
	}

	public MsgMediaRecord(int action) {
		this.action = action;
	}
}

/*
 * Reports the player's state. The constants run 0 to 3 in the same order as MsgMediaPlay's stop,
 * play, pause and resume actions, and the no-argument constructor leaves state at 0,
 * STATE_STOPPED.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 媒体播放状态事件。
 */
public class MsgMediaPlayState extends Message {

	public static final int STATE_STOPPED = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_RESUME = 3;

	/**
	 * 状态。参考 STATE_* 系列常数
	 */
	public int state;

	public MsgMediaPlayState() {
	}

	public MsgMediaPlayState(int state) {
		this.state = state;
	}
}

/*
 * Controls media playback. The action-only constructor leaves position at 0, so a seek needs
 * position set afterwards, in microseconds.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 媒体播放控制事件。
 */
public class MsgMediaPlay extends Message {

	public static final int ACTION_STOP = 0;
	public static final int ACTION_PLAY = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_RESUME = 3;
	public static final int ACTION_SEEK = 4;

	/**
	 * 动作，参考 ACTION_* 系列常数
	 */
	public int action;
	/**
	 * 跳转位置（微秒）
	 */
	public long position;

	public MsgMediaPlay() {
	}

	public MsgMediaPlay(int action) {
		this.action = action;
	}
}

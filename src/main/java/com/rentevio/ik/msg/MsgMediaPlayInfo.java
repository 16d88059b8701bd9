/*
 * Reports playback progress and what the player allows. Position and duration share one unit, so
 * position divided by duration gives the fraction played.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 媒体播放进度事件。
 */
public class MsgMediaPlayInfo extends Message {

	/**
	 * 当前位置（微秒）
	 */
	public long position;
	/**
	 * 总时长（微秒）
	 */
	public long duration;
	/**
	 * 是否可跳转
	 */
	public boolean seekable;
	/**
	 * 是否可暂停
	 */
	public boolean pausable;

	public MsgMediaPlayInfo() {
	}
}

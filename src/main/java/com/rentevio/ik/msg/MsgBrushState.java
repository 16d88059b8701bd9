/*
 * Carries the brush's on or off state; the no-argument constructor leaves state at 0.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 画笔状态事件。
 */
public class MsgBrushState extends Message {

	/**
	 * 状态，Message.ON 或 Message.OFF
	 */
	public int state;

	public MsgBrushState() {
	}

	public MsgBrushState(int state) {
		this.state = state;
	}
}

/*
 * Reports whether the drawing board is on or off, given in the constructor or set afterwards.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 画板状态事件。
 */
public class MsgDrawingBoardState extends Message {

	/**
	 * 状态，Message.ON 或 Message.OFF
	 */
	public int state;

	public MsgDrawingBoardState() {
	}

	public MsgDrawingBoardState(int state) {
		this.state = state;
	}
}

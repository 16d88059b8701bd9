/*
 * Asks for the drawing board to be opened or closed; a default-constructed message has action 0,
 * which is ACTION_REQUEST_CLOSE.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 画板事件。
 */
public class MsgDrawingBoard extends Message {

	public static final int ACTION_REQUEST_CLOSE = 0;
	public static final int ACTION_REQUEST_OPEN = 1;

	/**
	 * 动作，参见 ACTION_* 系列常量。
	 */
	public int action;

	public MsgDrawingBoard() {
	}

	public MsgDrawingBoard(int action) {
		this.action = action;
	}
}

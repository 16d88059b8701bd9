package com.rentevio.ik.msg;

import com.c.message.Message2;

/**
 * 画板状态事件。
 */
public class MsgDrawingBoardState extends Message2 {

	/**
	 * 状态，Message2.ON 或 Message2.OFF
	 */
	public int state;

	public MsgDrawingBoardState() {
	}

	public MsgDrawingBoardState(int state) {
		this.state = state;
	}
}

package com.rentevio.ik.msg;

import com.c.message.Message2;

/**
 * 画笔状态事件。
 */
public class MsgBrushState extends Message2 {

	/**
	 * 状态，Message2.ON 或 Message2.OFF
	 */
	public int state;

	public MsgBrushState() {
	}

	public MsgBrushState(int state) {
		this.state = state;
	}
}

/*
 * Reports whether Spot is on or off; state stays 0 until set.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * Spot状态事件。
 */
public class MsgSpotState extends Message {

	/**
	 * 状态，Message.ON 或 Message.OFF
	 */
	public int state;

	public MsgSpotState() {
	}

	public MsgSpotState(int state) {
		this.state = state;
	}
}

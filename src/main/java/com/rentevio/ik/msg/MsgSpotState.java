package com.rentevio.ik.msg;

import com.c.message.Message2;

/**
 * Spot状态事件。
 */
public class MsgSpotState extends Message2 {

	/**
	 * 状态，Message2.ON 或 Message2.OFF
	 */
	public int state;

	public MsgSpotState() {
	}

	public MsgSpotState(int state) {
		this.state = state;
	}
}

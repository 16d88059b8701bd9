/*
 * Carries a rotation angle in degrees as a float, so fractional angles are allowed.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 旋转事件。
 */
public class MsgRotateEvent extends Message {

	/**
	 * 旋转角度（度）
	 */
	public float degrees;

	public MsgRotateEvent() {
	}

	public MsgRotateEvent(float degrees) {
		this.degrees = degrees;
	}
}

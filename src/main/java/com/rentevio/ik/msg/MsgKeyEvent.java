/*
 * Carries a single key code with no modifier flags; MsgKeyEventEx adds those.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 按键事件。
 */
public class MsgKeyEvent extends Message {

	/**
	 * 键码。254 放大，255 缩小，其余为 Android KEYCODE_* 值。
	 */
	public int keyCode;

	public MsgKeyEvent() {
	}

	public MsgKeyEvent(int keyCode) {
		this.keyCode = keyCode;
	}
}

/*
 * Carries a key code plus modifier bits. The FLAG_* values are distinct powers of two, so the
 * set*Flag methods OR them together; for example, Ctrl and Shift give 5.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 带组合键的按键事件（软键盘）。
 */
public class MsgKeyEventEx extends Message {

	public static final int FLAG_CTRL = 1;
	public static final int FLAG_ALT = 2;
	public static final int FLAG_SHIFT = 4;

	/**
	 * 键码
	 */
	public int keyCode;
	/**
	 * 组合键标志，参考 FLAG_* 系列常数
	 */
	public int flags;

	public MsgKeyEventEx() {
	}

	public MsgKeyEventEx(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * Setting a flag twice leaves flags unchanged, and no method clears a flag once set.
	 */
	public void setShiftFlag() {
		flags |= FLAG_SHIFT;
	}

	public void setCtrlFlag() {
		flags |= FLAG_CTRL;
	}

	public void setAltFlag() {
		flags |= FLAG_ALT;
	}
}

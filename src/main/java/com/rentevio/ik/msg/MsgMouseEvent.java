/*
 * Carries one mouse action with a point or an offset. Both constructors leave absolute false,
 * which marks x and y as a relative movement, and the action-only constructor also leaves them at
 * 0. The ACTION_* constants start at 1, so a default-constructed message has action 0 and matches
 * none of them.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 鼠标事件。
 */
public class MsgMouseEvent extends Message {

	public static final int ACTION_CLICK = 1;
	public static final int ACTION_DOUBLE_CLICK = 2;
	public static final int ACTION_RIGHT_CLICK = 3;
	public static final int ACTION_MOVE = 4;
	public static final int ACTION_WHEEL = 5;

	/**
	 * 动作，参考 ACTION_* 系列常数
	 */
	public int action;
	public float x;
	public float y;
	/**
	 * true 表示 x、y 为远程屏幕上的绝对坐标，否则为相对位移
	 */
	public boolean absolute;

	public MsgMouseEvent() {
	}

	public MsgMouseEvent(int action) {
		this.action = action;
	}

	public MsgMouseEvent(int action, float x, float y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}
}

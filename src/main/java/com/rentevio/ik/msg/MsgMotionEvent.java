/*
 * Carries one touch action and its point. The three-argument constructor leaves absolute false;
 * set it when x and y are coordinates on the remote screen.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 触摸事件。
 */
public class MsgMotionEvent extends Message {

	/**
	 * 动作，MotionEvent.ACTION_DOWN 0 / ACTION_UP 1 / ACTION_MOVE 2
	 */
	public int action;
	public float x;
	public float y;
	/**
	 * true 表示 x、y 为远程屏幕上的绝对坐标
	 */
	public boolean absolute;

	public MsgMotionEvent() {
	}

	public MsgMotionEvent(int action, float x, float y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}
}

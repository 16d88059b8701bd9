/*
 * Brush command message: action selects one of the ACTION_* codes, and color, pointRadius and the
 * untyped pointList carry the drawing data for that action.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

import java.util.ArrayList;

/**
 * 画笔事件。
 */
public class MsgBrush extends Message {

	/**
	 * 请求关闭画笔。
	 */
	public static final int ACTION_REQUEST_CLOSE = 0;
	/**
	 * 请求开启画笔。
	 */
	public static final int ACTION_REQUEST_OPEN = 1;
	/**
	 * 请求设置画笔颜色。
	 */
	public static final int ACTION_SET_COLOR = 3;
	/**
	 * 请求清空。
	 */
	public static final int ACTION_CLEAR = 2;

	/**
	 * 请求清空指定区域。
	 */
	public static final int ACTION_CLEAR_REGION = 4;

	/**
	 * 动作，参见 ACTION_* 系列常量。
	 */
	public int action;
	/**
	 * 画笔颜色
	 */
	public int color;
	/**
	 * 画笔半径
	 */
	public float pointRadius;
	/**
	 * 点位列表
	 */
	public ArrayList pointList;

	public MsgBrush() {
	}

	/**
	 * color, pointRadius and pointList keep their defaults: 0, 0 and null.
	 */
	public MsgBrush(int action) {
		this.action = action;
	}

}

/*
 * Carries a piece of edited text; content is null until set.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 文本编辑事件。
 */
public class MsgEditText extends Message {

	/**
	 * 文本内容
	 */
	public String content;

	public MsgEditText() {
	}
}

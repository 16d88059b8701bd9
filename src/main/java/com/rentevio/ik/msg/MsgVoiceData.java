/*
 * Audio data message whose payload is set through Message.setData.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 音频数据事件。
 */
public class MsgVoiceData extends Message {

	public MsgVoiceData() {
		// Passes null, so setData receives null.
		this(null);
	}

	public MsgVoiceData(byte[] codecConfig) {
		setData(codecConfig);
	}

}

package com.rentevio.ik.msg;

import com.c.message.Message2;

/**
 * 音频数据事件。
 */
public class MsgVoiceData extends Message2 {

	public MsgVoiceData() {
		// Creates a message with null data.
		this(null);
	}

	public MsgVoiceData(byte[] codecConfig) {
		setData(codecConfig);
	}

}

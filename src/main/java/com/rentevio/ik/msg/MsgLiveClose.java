package com.rentevio.ik.msg;

import com.c.message.Message2;

/**
 * 视频直播结束
 */
public class MsgLiveClose extends Message2 {

	public long sessionId;

	public MsgLiveClose() {
	}
}

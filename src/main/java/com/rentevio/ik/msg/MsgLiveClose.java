/*
 * Announces that the live session with this sessionId has ended.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 视频直播结束
 */
public class MsgLiveClose extends Message {

	public long sessionId;

	public MsgLiveClose() {
	}
}

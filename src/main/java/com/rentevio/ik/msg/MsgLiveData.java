/*
 * Message carrying one encoded video buffer plus a key-frame flag.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 视频直播数据
 */
public class MsgLiveData extends Message {

	public long sessionId;
	/**
	 * 直播视频流标志，1 表示关键帧
	 */
	public int flag;

	public MsgLiveData() {
		super(0);
	}

	public MsgLiveData(byte[] data, boolean isKeyFrame) {
		super(0, data);
		// flag stays 0 for non-key frames.
		if (isKeyFrame) {
			flag = 1;
		}
	}

}

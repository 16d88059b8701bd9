/*
 * Describes the stream a live session opens with: its size, bitrate, frame rate and pixel format.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 视频直播开始，数据为编码配置（SPS、PPS）
 */
public class MsgLiveOpen extends Message {

	public long sessionId;
	public int width;
	public int height;
	public int bitrate;
	public int frameRate;
	public int pixelFormat;

	public MsgLiveOpen() {
	}
}

/*
 * Recording state message whose state takes one of the STATE_* codes.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 录制状态事件。
 */
public class MsgMediaRecordState extends Message {

	public static final int STATE_FAILED = -1;
	public static final int STATE_STOPPED = 0;
	public static final int STATE_STARTED = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_RESUME = 3;

	/**
	 * 状态。参考 STATE_* 系列常数
	 */
	public int state;

	/**
	 * state stays 0, which equals STATE_STOPPED.
	 */
	public MsgMediaRecordState() {
		super();
	}

	public MsgMediaRecordState(int state) {
		super();
		this.state = state;
	}

}

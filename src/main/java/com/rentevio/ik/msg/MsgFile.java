/*
 * File operation message: action picks one of the ACTION_FILE_* steps for the file named by
 * fileId, and resType classifies its content.
 */
package com.rentevio.ik.msg;

import com.c.message.Message;

/**
 * 文件操作事件。
 */
public class MsgFile extends Message {

	public static final int ACTION_FILE_OPEN = 0;
	public static final int ACTION_FILE_CREATE = 1;
	public static final int ACTION_FILE_DATA = 2;
	public static final int ACTION_FILE_VERIFY = 3;

	public static final int RES_TYPE_DOCUMENT = 0;
	public static final int RES_TYPE_IMAGE = 1;
	public static final int RES_TYPE_MEDIA = 2;

	/**
	 * 文件ID
	 */
	public long fileId;

	/**
	 * 文件名称
	 */
	public String fileName;

	/**
	 * 文件大小
	 */
	public long fileSize;

	/**
	 * 动作，参考 ACTION_* 系列常数
	 */
	public int action;

	/**
	 * 资源类型。参考 RES_TYPE_* 系列常数
	 */
	public int resType;

	public MsgFile() {
	}

	/**
	 * Sets only id and action; fileName, fileSize and resType keep their defaults (null, 0, 0).
	 */
	public MsgFile(long fileId, int action) {
		super();
		this.fileId = fileId;
		this.action = action;
	}
}

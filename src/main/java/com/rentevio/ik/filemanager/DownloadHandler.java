/*
 * Runs on the looper it is given, which FtpDownloadTask sets to the main looper, and passes each
 * message's File object to FileOpener.open with the App instance; messages carrying anything else
 * are ignored.
 */
package com.rentevio.ik.filemanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentevio.whiteboard.App;

import java.io.File;

/**
 * 在主线程中处理 FTP 下载任务已下载完成的文件
 */
class DownloadHandler extends Handler {
	
	final FtpDownloadTask task;
	
	DownloadHandler(FtpDownloadTask task, Looper looper) {
		super(looper);
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null && msg.obj instanceof File) {
			File file = (File)msg.obj;
			FileOpener.open(App.getInstance(), file);
		}
	}
}

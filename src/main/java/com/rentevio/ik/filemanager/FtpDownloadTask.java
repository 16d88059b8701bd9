/*
 * Downloads a list of FileEntry items from FTP into a local destination, on whichever thread calls
 * execute. execute first adds up the sizes of all items to get a total for percentage progress,
 * then downloads each item to a path under destination, skipping names that would resolve outside
 * it. After each item the target File is posted to DownloadHandler on the main looper; transferred
 * callbacks update the progress as bytes arrive.
 */
package com.rentevio.ik.filemanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.c.device.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * FTP 文件下载任务，用于从服务器上下载文件。
 */
public final class FtpDownloadTask extends FtpTask {

	private List items;
	private File destination;
	private boolean recursive;
	
	private long bytesDone, totalBytes;

	/**
	 * FTP 文件下载任务
	 * 
	 * @param files 要下载的文件列表
	 * @param destination 目标路径
	 */
	public FtpDownloadTask(List files, File destination, boolean recursive) {
		this.items = files;
		this.destination = destination;
		this.recursive = recursive;
	}

	public File acquireWakeLock() {
		// With one item the result is that item's own target under destination, or destination
		// itself when its name is rejected; with several items it is always destination.
		if (this.items.size() == 1) {// 直接下载到目标文件
			FileEntry item = (FileEntry)this.items.get(0);
			File target = resolveTarget(item.name);
			return target != null ? target : this.destination;
		} else {// 下载到目标文件夹
			return this.destination;
		}
	}

	/**
	 * 获取文件在目标路径下的位置，不在目标路径之下时返回 null
	 */
	private File resolveTarget(String name) {
		// Both paths are made canonical, so ".." and links are resolved before the check, and the
		// separator is added so that a destination "/data/dl" does not accept "/data/dl2/x". For
		// example the name "../x" is rejected, and an IOException is treated as a rejection too.
		if (name == null) {
			return null;
		}
		File file = new File(this.destination, name);
		try {
			String base = this.destination.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * 更新下载进度
	 * @param n 传输成功的字节数
	 */
	@Override
	public void transferred(int n) {
		this.bytesDone += n;
		// The multiply is done in long; for example 250 bytes done of 1000 gives 25, and
		// setProgress is called only when the whole percentage changes.
		int progress = (int)(this.bytesDone * 100L / this.totalBytes);
		if (getProgress() != progress) {
			setProgress(progress);
		}
	}

	@Override
	public void started() {
		super.started();
		if (getProgress() == 0) {
			Logger.debug("FtpDownloadTask", "started");
		}
	}

	@Override
	public void completed() {
		super.completed();
		if (getProgress() == 100) {
			Logger.debug("FtpDownloadTask", "completed");
		}
	}

	@Override
	public void aborted() {
		super.aborted();
		Logger.debug("FtpDownloadTask", "aborted");
	}

	@Override
	public void failed() {
		super.failed();
		Logger.debug("FtpDownloadTask", "failed");
	}

	@Override
	public void execute() {
		this.bytesDone = 0L;
		this.totalBytes = 0L;
		
		// 获取所有文件的大小
		Iterator it = items.iterator();
		while (it.hasNext()) {
			FileEntry item = (FileEntry)it.next();
			// The URI is parsed once and kept in data, so the download loop below reuses it.
			item.data = Uri.parse(item.uri);// 提前转换，后面直接使用
			if (item.isDirectory) {
				this.totalBytes += getTotalSize((Uri)item.data);
			} else {
				this.totalBytes += getFileSize((Uri)item.data);
			}
		}

		Handler downloadHandler = new DownloadHandler(this, Looper.getMainLooper());

		// 依次下载文件列表
		it = items.iterator();
		while (it.hasNext()) {
			FileEntry item = (FileEntry)it.next();
			// Cancellation is checked only between items; an item that has started is downloaded
			// to the end.
			if (isCancelled()) {
				break;
			}
			Uri uri = (Uri)item.data;
			File file = resolveTarget(item.name);
			if (file == null) {
				Logger.debug("FtpDownloadTask", "skipped");
				continue;
			}
			if (item.isDirectory) {
				downloadDir(uri, file, this);
			} else {
				downloadFile(uri, file, this);
			}
			// 通知主线程处理已下载的文件
			Message msg = Message.obtain();
			msg.obj = file;
			downloadHandler.sendMessage(msg);
		}
	}
}

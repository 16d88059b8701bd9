package com.rentevio.ik.filemanager;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import android.net.Uri;

import com.c.device.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FTP 服务器目录浏览器
 */
public final class FtpFileListFragment extends FileListFragment {
	
	private String baseUrl;
	private FTPClient ftpClient;
	private String host;
	private int port;
	private String username;
	private String password;
	
	public FtpFileListFragment() {
		// The client comes from FtpTask, so connection state belongs to that shared object, not to
		// this fragment alone.
		ftpClient = FtpTask.newDefaultClient();
	}
	
	/**
	 * 连接到 FTP 服务器
	 * 
	 * @return 是否连接到 FTP 服务器
	 */
	private boolean connect() {
		// An already open session is reused; connect and login run only when it is not connected.
		if (this.ftpClient.isConnected()) {// 已经连接到 FTP 服务器
			return true;
		}
		try {
			Logger.debug("ftp", "connect");
			this.ftpClient.connect(this.host, this.port);// 连接到 FTP 服务器
			this.ftpClient.login(this.username, this.password);// 登录到 FTP 服务器
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 断开 FTP 连接
	 */
	private void disconnect() {
		if (this.ftpClient.isConnected()) {
			Logger.debug("ftp", "disconnect");
			try {
				// A polite quit is tried first; if it throws, a forced close follows and any
				// further failure is ignored.
				this.ftpClient.disconnect(true);// 业务结束，退出 FTP 服务器
			} catch (Exception e) {
				try {
					this.ftpClient.disconnect(false);
				} catch (Exception localException) {
				}
			}
		}
	}
	
	/**
	 * 设置FTP 服务器地址
	 */
	public void configure(String host, int port, String username, String password) {
		// Any missing value or a non-positive port clears the whole configuration and closes the
		// connection.
		if (host == null || port <= 0 || username == null || password == null) {
			disconnect();
			this.host = null;
			this.port = 0;
			this.username = null;
			this.password = null;
			this.baseUrl = null;
		} else if (host.equals(this.host) &&
            port == this.port &&
            username.equals(this.username) &&
            password.equals(this.password)) {
			// Unchanged settings keep the current connection and listing.
			return;// 没改变就无须重新配置了
		} else {
			disconnect();
			this.host = host;
			this.port = port;
			this.username = username;
			this.password = password;
			// Credentials are put into the URL, encoded so that characters such as '@', ':', '/'
			// or '#' stay in the user info, so every URI from toUri carries the user name and
			// password.
			this.baseUrl = String.format("ftp://%s:%s@%s:%d", Uri.encode(username), Uri.encode(password), host, port);
			if (isAdded() && isResumed()) {
				reload();
			}
		}
	}
	
	@Override
	public String toUri(String path) {
		// Encoded like the user info, so a name holding '#', '?' or '%' stays in the URI's path.
		return this.baseUrl + Uri.encode(path, "/");
	}
	
	@Override
	protected List listFiles(String path) {
		List<FolderItem> files = null;
		//接受尝试2次
		int retry = 2;
		String rootPath = path;
		// At most two attempts; after a failure the connection is closed so the next connect()
		// starts a fresh session. A null result means every attempt failed.
		while (retry-- > 0 && connect()) {
			try {
				this.ftpClient.changeDirectory(rootPath);
				FTPFile[] list = this.ftpClient.list();
				
				files = new ArrayList(list.length);
				// A trailing slash is added once so child paths join correctly, e.g. "/pub" +
				// "a.txt" becomes "/pub/a.txt".
				if (!rootPath.endsWith("/")) {
					rootPath = rootPath + "/";
				}
				for (FTPFile file : list) {
					FolderItem item = new FolderItem();
					item.name = file.getName();
					item.isFolder = (file.getType() == FTPFile.TYPE_DIRECTORY);
					item.path = rootPath + file.getName();
					item.size = file.getSize();
					files.add(item);
				}
				Collections.sort(files, new FolderComparator());
			} catch (Exception e) {
				e.printStackTrace();
				disconnect();
				continue;
			}
			break;
		}
		if (files != null) {
			Collections.sort(files, new FolderComparator());
		}
		return files;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		disconnect();
	}
}

/*
 * Connects to a server over TCP on a worker thread. The connection goes to the session only after
 * the server has answered with its info. start launches run once. run connects, then polls every 5
 * ms until onData has stored a MsgServerInfo and set connected, or until stop is requested. On
 * success the client is attached to the session and a MsgClientInfo describing this device is
 * sent. stop waits for the worker, then detaches the session and closes the connection.
 */
package com.rentevio.whiteboard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.c.net.DataListener;
import com.c.net.TcpClient;
import com.common.device.DeviceUtils;
import com.c.device.Logger;
import com.c.message.Message;
import com.rentevio.ik.msg.MsgClientInfo;
import com.rentevio.ik.msg.MsgServerInfo;

import java.util.concurrent.atomic.AtomicBoolean;

class ServerConnectionThread implements DataListener, Runnable
{

	/**
	 * These flags are shared by the caller's thread, the worker and the thread that delivers
	 * onData.
	 */
	private AtomicBoolean started = new AtomicBoolean(false);
	private AtomicBoolean stopRequested = new AtomicBoolean(false);
	private AtomicBoolean connected = new AtomicBoolean(false);
	private int port;

	/**
	 * Written by onData and read from other threads, hence volatile.
	 */
	volatile String ftpUrl;
	volatile int serverVersionCode;
	volatile String serverName;
	volatile int screenWidth;
	volatile int screenHeight;

	private int versionCode;
	private String versionName;

	private Thread worker;
	private TcpClient connection;
	private RemoteControlSession callback;
	String host;

	public ServerConnectionThread(RemoteControlSession callback, String host, int port)
	{
		this.callback = callback;
		this.host = host;
		this.port = port;

		// If the lookup fails, versionName stays null and versionCode 0 in the MsgClientInfo that
		// is sent.
		try
		{
			Context ctx = App.getInstance();
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}

	public void start()
	{
		if (!started.get())
		{
			started.set(true);
			worker = new Thread(this);
			worker.start();
		}
	}

	@Override
	public void onData(String host, byte[] data, int off, int len)
	{
		// Messages that do not parse, and any message other than MsgServerInfo, are dropped.
		Message msg = Message.fromBytes(data, off, len);
		if (msg != null)
		{
			if (msg instanceof MsgServerInfo)
			{
				MsgServerInfo info = (MsgServerInfo) msg;
				ftpUrl = info.ftpUrl;
				serverName = info.name;
				serverVersionCode = info.versionCode;
				screenWidth = info.screenWidth;
				screenHeight = info.screenHeight;
				// Set after the info fields, so the worker leaves its wait loop only once they are
				// filled in.
				connected.set(true);
				Logger.debug(getClass().getSimpleName(), msg.toString());
			}
		}
	}

	public void stop()
	{
		if (started.get())
		{
			stopRequested.set(true);
			try
			{
				// run exits within about one 5 ms poll after the flag is set, so the join is
				// short. After it, connection is no longer being written.
				worker.join();
			}
			catch (InterruptedException e)
			{
			}
			worker = null;
			callback.detach();
			callback = null;

			if (connection != null)
			{
				connection.close();
				connection = null;
			}
			connected.set(false);
		}
	}

	@Override
	public void run()
	{
		TcpClient client = new TcpClient(host, port);
		client.prepare();
		client.setDataListener(this);
		client.setConnectionCallback(callback);
		client.connect();

		while (!stopRequested.get() && !connected.get())
		// 等待服务器的回送确认消息
		{
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
			}
		}

		if (stopRequested.get())
		{
			// Listeners are cleared before close so that no late data or connection event reaches
			// this object or the session.
			client.setDataListener(null);
			client.setConnectionCallback(null);
			client.close();
		}
		else
		{
			// connection is assigned only on this path; stop closes it.
			connection = client;
			callback.attach(connection);

			MsgClientInfo info = new MsgClientInfo();
			info.mac = DeviceUtils.getMacAddress();
			info.name = Build.MODEL;
			info.platform = "android";
			info.versionCode = versionCode;
			info.versionName = versionName;

			callback.send(null, info);
		}
	}
}

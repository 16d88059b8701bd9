/*
 * Android service that owns one MessengerBinder and tracks the device's current local IP. onCreate
 * builds the binder through the overridable createBinder, then registers a NetworkMonitor for
 * connectivity broadcasts so the ip field follows network changes. The binder reads that ip
 * through getIp. onDestroy unregisters the monitor and stops the binder's send thread.
 */
package com.c.net;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.c.device.Logger;

public class ConnectionService extends Service implements IpListener {
	protected MessengerBinder binder;
	
	protected String ip;
	
	private NetworkMonitor monitor;

	protected MessengerBinder createBinder(Context context) {
		return new MessengerBinder(this, context);
	}
	
	@Override
	public void onIpChanged(String ip) {
		Logger.info(getClass().getSimpleName(), "ip : " + ip);
		this.ip = ip;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Context context = getApplicationContext();
		// Every client that binds receives this same binder instance from onBind.
		binder = createBinder(context);
		
		monitor = new NetworkMonitor();
		monitor.setListener(this);
		registerReceiver(monitor, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		// Queries the network once right away, so ip is set before any connectivity broadcast
		// arrives.
		monitor.updateNetwork(context);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(monitor);
		// Blocks until the binder's send thread has left its loop.
		binder.stop();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}
}

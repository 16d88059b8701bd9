/*
 * BroadcastReceiver that works out the device's local IP from the connectivity state and tells an
 * IpListener when it changes. A connected Ethernet network takes precedence over Wi-Fi;
 * mobile-only connectivity yields no IP. The last value is cached in ip so the listener is called
 * only on a real change, including the change to null.
 */
package com.c.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.c.device.Logger;
import com.c.device.NetUtils;

import java.net.InetAddress;

public class NetworkMonitor extends BroadcastReceiver {
	
	private IpListener listener;
	
	private String ip;
	
	public void updateNetwork(Context context) {
		ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cmgr.getActiveNetworkInfo();
		// The active network is only logged; the decision below looks at the Wi-Fi and Ethernet
		// entries directly.
		Logger.info(getClass().getSimpleName(), "Network type : " + (networkInfo == null ? "null" : networkInfo.getTypeName()));
		
		networkInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernetInfo;
		
		// The Ethernet query runs only on SDK levels from HONEYCOMB_MR2 upward; below that
		// Ethernet is treated as absent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			ethernetInfo = null;
		} else {
			ethernetInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		}
		
		String ip = null;
		if (ethernetInfo != null && ethernetInfo.isConnected()) { //以太网已连接，这里认为以太网的优先级高于wifi
			InetAddress address = NetUtils.getLocalAddress();
			if (address != null) { 
				ip = address.getHostAddress();
			}
		} else if (networkInfo != null && networkInfo.isConnected()) { //Wifi已连接
			ip = NetUtils.getWifiIp(context);
		} else {
			//这里先让mobile网络的IP为空
		}
		
		// A non-empty IP is stored and reported on first discovery, or when it differs from the
		// cached one; the same IP again causes no call.
		if (!TextUtils.isEmpty(ip)) {
			if (this.ip != null) {
				if (!ip.equals(this.ip)) {
					this.ip = ip;
					if (this.listener != null) {
						this.listener.onIpChanged(this.ip);
					}
				}
			} else {
				this.ip = ip;
				if (this.listener != null) {
					this.listener.onIpChanged(this.ip);
				}
			}
		} else if (this.ip != null) {
			this.ip = null;
			if (this.listener != null) {
				this.listener.onIpChanged(this.ip);
			}
		}
	}

	public void setListener(IpListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		updateNetwork(context);
	}
}

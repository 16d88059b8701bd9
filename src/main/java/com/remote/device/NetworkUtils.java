/*
 * Asks ConnectivityManager whether any network is connected, or whether Wifi or Ethernet in
 * particular is, for callers that need a local network and not just any network.
 */
package com.remote.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	
	/**
	 * 是否有可用的网络（任意类型）
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmgr.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/**
	 * 是否连接了局域网（Wifi 或以太网）
	 */
	public static boolean isLocalNetworkAvailable(Context context) {
		ConnectivityManager cmgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network type may be null on a device that lacks it, so each one is null-checked
		// before isConnected.
		NetworkInfo wifi = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo ethernet = cmgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		return (wifi != null && wifi.isConnected()) || (ethernet != null && ethernet.isConnected());
	}
}

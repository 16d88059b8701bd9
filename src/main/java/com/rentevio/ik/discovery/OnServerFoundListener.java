/*
 * Callback through which ServerDiscoverer reports each newly found server once.
 */
package com.rentevio.ik.discovery;

/**
 * 搜索到服务器时在搜索线程中回调
 */
public interface OnServerFoundListener {
	
	void onServerFound(ServerInfo server);
}

/*
 * Client-facing messaging API: filters for inbound messages, queued sends and posting tasks to the
 * main thread.
 */
package com.c.net;

import com.c.message.Message;

import java.util.List;

public interface Messenger {
	
	void addListener(MessageFilter listener);
	
	void removeListener(MessageFilter listener);
	
	void send(List address, Message message);
	
	int getQueueSize();
	
	String getIp();
	
	void post(Runnable task);
}

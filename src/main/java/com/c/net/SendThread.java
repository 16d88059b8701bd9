/*
 * Background sender that drains a FIFO queue of OutgoingPacket objects into
 * MessengerBinder.dispatch, one packet per loop turn, and sleeps 15 ms when the queue is empty.
 * From the queue length it derives a 0–100 quality score and posts it to the main thread whenever
 * the score changes. It runs until shutdown sets the stop flag; packets still queued at that point
 * are not sent.
 */
package com.c.net;

import android.os.SystemClock;

import com.c.device.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class SendThread extends Thread {

	final MessengerBinder binder;
	
	private List queue;
	private AtomicBoolean stopped;

	SendThread(MessengerBinder binder) {
		// Synchronized because callers of enqueue and size run on other threads than this loop.
		queue = Collections.synchronizedList(new LinkedList());
		stopped = new AtomicBoolean(false);
		this.binder = binder;
	}
	
	private void postQuality(int quality) {
		binder.post(new QualityTask(this, quality));
	}
	
	public void shutdown() {
		stopped.set(true);
	}
	
	public void enqueue(List address, byte[] buffer, int offset, int size) {
		queue.add(new OutgoingPacket(binder, address, buffer, offset, size));
	}
	
	public int size() {
		return queue.size();
	}
	
	@Override
	public void run() {
		int quality = 100;
		int lastQuality = 100;
		long lastWarnTime = 0;
		long currentTime = 0;
		
		while (!stopped.get()) {
			int queueSize = queue.size();
			if (queueSize > 0) {
				OutgoingPacket packet = (OutgoingPacket)queue.remove(0);
				// With no unhandled list the dispatch result is ignored, so a failed send is not
				// retried.
				binder.dispatch(packet.addresses, packet.bytes, packet.offset, packet.length, null);
				if (queueSize > 10) {
					currentTime = SystemClock.uptimeMillis();
					if (currentTime - lastWarnTime > 1000) {
						lastWarnTime = currentTime;
						Logger.warn("SendMsgThread", "Message queue size: " + queueSize);
					}
				}
			} else {
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
				}
			}
			
			// quality drops in steps of 10 as the queue grows
			if (queueSize < 10) {
				quality = 100;
			} else if (queueSize < 100) {
				// queueSize is the length before removal. Example: 37 gives 63 / 10 * 10 = 60, 10
				// gives 90, and anything from 91 to 99 already gives 0.
				quality = (100 - queueSize) / 10 * 10;
			} else {
				quality = 0;
			}
			
			// Posting only on change keeps the main thread from receiving a task on every loop
			// turn.
			if (lastQuality != quality) {
				lastQuality = quality;
				postQuality(quality);
			}
		}
	}
}

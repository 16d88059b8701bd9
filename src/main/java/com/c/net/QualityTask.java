/*
 * Runs on the main looper and forwards a changed quality value to the binder's onNetworkQuality.
 */
package com.c.net;

class QualityTask implements Runnable {
	
	final SendThread thread;
	final int quality;
	
	QualityTask(SendThread thread, int quality) {
		this.thread = thread;
		this.quality = quality;
	}

	@Override
	public void run() {
		thread.binder.onNetworkQuality(quality);
	}
}

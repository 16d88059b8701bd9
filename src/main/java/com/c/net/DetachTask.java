/*
 * Runnable that MessengerBinder.detach posts to the main looper; it calls onDetached.
 */
package com.c.net;

class DetachTask implements Runnable {
	final MessengerBinder owner;
	DetachTask(MessengerBinder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onDetached();
	}
}

/*
 * Runnable that MessengerBinder.attach posts to the main looper; it calls the binder's onAttached
 * hook.
 */
package com.c.net;

class AttachTask implements Runnable {
	
	final MessengerBinder owner;
	
	AttachTask(MessengerBinder owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.onAttached();
	}
}

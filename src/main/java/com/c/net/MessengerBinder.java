/*
 * Binder object returned to clients; it connects the application's message layer to a pluggable
 * Protocol. Outgoing messages are serialized and queued on a SendThread, which calls dispatch to
 * hand them to whichever Protocol is currently attached. Inbound bytes arrive through onData (the
 * binder becomes the protocol's listener on attach), are parsed into a Message and offered to the
 * registered filters in order. Hooks such as onAttached, onDetached and onNetworkQuality run on
 * the main looper via post, and subclasses may override them.
 */
package com.c.net;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.c.device.Logger;
import com.c.message.Message;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessengerBinder extends Binder implements DataListener, Messenger {
	
	final ConnectionService service;
	
	private List listeners;
	private Protocol protocol;
	private SendThread sendThread;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();
	
	public MessengerBinder(ConnectionService service, Context context) {
		// Copy-on-write: onData iterates on the network thread while filters are added and removed
		// on the main thread (LiveStreamPlayer start/stop).
		listeners = new CopyOnWriteArrayList();
		sendThread = new SendThread(this);
		this.service = service;
		
		sendThread.start();
	}
	
	final boolean dispatch(List address, byte[] buffer, int offset, int size, List unhandled) {
		boolean dispatched = false;
		// Reads the field once so that a concurrent detach cannot null it partway through this
		// call.
		Protocol protocol = this.protocol;
		// Without a protocol nothing is sent, every target address is reported as unhandled and
		// the result is false.
		if (protocol == null) {
			if (unhandled != null && address != null) {
				unhandled.addAll(address);
			}
		} else if (address != null) {
			// The protocol adds any address it could not reach to unhandled; success means that
			// list stayed empty. Without a list, success is assumed.
			if (unhandled != null) {
				protocol.sendTo(buffer, offset, size, address, unhandled);
				dispatched = unhandled.size() == 0;
			} else {
				protocol.sendTo(buffer, offset, size, address, null);
				dispatched = true;
			}
		} else {
			// A null address list means a single send with a null address. Success requires every
			// byte written, so a 20-byte message with 12 bytes written returns false.
			dispatched = protocol.send(buffer, offset, size, null) == size;
		}
		return dispatched;
	}

	/**
	 * Must run before the binder is discarded; afterwards sendThread is null.
	 */
	public void stop() {
		if (sendThread != null) {
			sendThread.shutdown();
			try {
				sendThread.join();
			} catch (InterruptedException e) {
			}
			sendThread = null;
		}
	}

	protected void onAttached() {
		Logger.info(getClass().getSimpleName(), "onAttached");
	}

	protected void onDetached() {
		Logger.info(getClass().getSimpleName(), "onDetached");
	}

	protected void onUnhandledMessage(Messenger messenger, String ip, Message message) {
		Logger.warn(getClass().getSimpleName(), String.format("未处理的消息[%s]: %s", ip, message.toString()));
	}

	protected void onNetworkQuality(int quality) {
		Logger.info(getClass().getSimpleName(), "Network quality : " + quality);
	}

	@Override
	public int getQueueSize() {
		return sendThread.size();
	}

	@Override
	public String getIp() {
		// Normalizes an empty IP string to null, so callers check only for null.
		return TextUtils.isEmpty(service.ip) ? null : service.ip;
	}

	@Override
	public void send(List address, Message message) {
		byte[] buffer = message.toBytes();
		sendThread.enqueue(address, buffer, 0, buffer.length);
	}

	public void detach() {
		// attach and detach share this lock, so only one protocol is attached at a time, and each
		// state change posts exactly one hook task.
		synchronized (lock) {
			if (protocol != null) {
				protocol.setListener(null);
				protocol = null;
				post(new DetachTask(this));
			}
		}
	}

	public void attach(Protocol protocol) {
		synchronized (lock) {
			if (this.protocol == null) {
				this.protocol = protocol;
				this.protocol.setListener(this);
				post(new AttachTask(this));
			} else {
				Logger.error(getClass().getSimpleName(), "Has been attached");
			}
		}
	}

	@Override
	public void addListener(MessageFilter listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	@Override
	public void removeListener(MessageFilter listener) {
		this.listeners.remove(listener);
	}

	@Override
	public void onData(String ip, byte[] buf, int offset, int size) {
		Message message = Message.fromBytes(buf, offset, size);
		if (message != null) {
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				MessageFilter listener = (MessageFilter)iterator.next();
				// Passes the service's binder field as the messenger. Iteration stops at the first
				// filter that returns true, and onUnhandledMessage is called only when none does.
				// A null parse result is dropped silently.
				if (listener.filter(service.binder, ip, message)) {
					return;
				}
			}
			onUnhandledMessage(service.binder, ip, message);
		}
	}

	@Override
	public void post(Runnable task) {
		// Tasks run on the main thread's looper, whatever thread calls post.
		handler.post(task);
	}
}

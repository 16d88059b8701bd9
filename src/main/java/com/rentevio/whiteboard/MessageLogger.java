package com.rentevio.whiteboard;

import com.c.device.Logger;
import com.c.message.Message;
import com.c.net.MessageFilter;
import com.c.net.Messenger;

/**
 * Sees every message of the session in both directions and logs it while the session is
 * started; it consumes nothing, so each received message goes on to onUnhandledMessage.
 */
class MessageLogger implements MessageFilter {

    private volatile boolean active;

    void activate() {
        active = true;
    }

    void deactivate() {
        active = false;
    }

    void onSend(Message msg) {
        if (active) {
            Logger.debug("MessageLogger", "send " + msg.getClass().getSimpleName());
        }
    }

    @Override
    public boolean filter(Messenger messenger, String ip, Message message) {
        if (active) {
            Logger.debug("MessageLogger", "receive " + message.getClass().getSimpleName() + " from " + ip);
        }
        return false;
    }
}

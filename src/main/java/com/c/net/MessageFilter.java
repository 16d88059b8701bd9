/*
 * Returning true consumes the message so that later filters never see it.
 */
package com.c.net;

import com.c.message.Message;

public interface MessageFilter {
	
	boolean filter(Messenger messenger, String ip, Message message);
}

package com.c.net;

import com.c.message.Message2;

public interface MessageFilter {
	
	boolean filter(Messenger messenger, String ip, Message2 message);
}

/*
 * Callback that a selector loop invokes for a ready key, chosen by the key's attachment.
 */
package com.c.net;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

interface SelectorHandler {
	
	void handleSelect(Selector selector, SelectionKey key);
}

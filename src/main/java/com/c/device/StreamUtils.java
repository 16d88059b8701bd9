/*
 * Closes any Closeable quietly, so cleanup code can call it without checks, even with null.
 */
package com.c.device;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
	
	/**
	 * 关闭流，忽略 null 和关闭时的异常
	 * @param stream
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}

/*
 * Wraps android.util.Log behind one shared static level: 4 logs all, 3 drops debug, 2 keeps warn
 * and error, 1 keeps only error, and 0 or below silences everything.
 */
package com.c.device;

import android.util.Log;

public final class Logger {

	public static int level = 4;

	public static void debug(String tag, String msg) {
		if(level >= 4) {
			Log.d(tag, msg);
		}
	}
	
	public static void info(String tag, String msg) {
		if(level >= 3) {
			Log.i(tag, msg);
		}
	}
	
	public static void warn(String tag, String msg) {
		if(level >= 2) {
			Log.w(tag, msg);
		}
	}
	
	public static void error(String tag, String msg) {
		if(level >= 1) {
			Log.e(tag, msg);
		}
	}
	
}

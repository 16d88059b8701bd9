/*
 * Reports the full physical screen size in pixels, with the longer side always returned as x. It
 * picks one of three sources by API level: hidden raw-size methods called by reflection on API 14
 * to 16, getRealSize on 17 and up, and DisplayMetrics below 14, then swaps the two values when
 * needed.
 */
package com.c.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {
	
	/**
	 * 获取当前屏幕分辨率(width>=height)
	 * @param context
	 * @return x: screen width, y: screen height
	 */
	@SuppressWarnings("deprecation")
	public static Point getScreenSize(Context context) {
		// A value stays 0 if its reflective call fails on API 14 to 16, so a failed width or
		// height comes back as 0.
		int width = 0;
		int height = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// includes window decorations (statusbar bar/menu bar)
			try {
				Method mGetRawW = display.getClass().getMethod("getRawWidth");
				width = (Integer)mGetRawW.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				Method mGetRawH = display.getClass().getMethod("getRawHeight");
				height = (Integer)mGetRawH.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// includes window decorations (statusbar bar/menu bar)
			Point realSize = new Point();
			display.getRealSize(realSize);
			width = realSize.x;
			height = realSize.y;
		} else {		// < 14
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		
		// Normalises to landscape order, e.g. a portrait 1080x1920 becomes 1920x1080; a failed
		// width of 0 with height 1920 becomes 1920x0.
		if (width < height) {
			int t = height;
			height = width;
			width = t;
		}
		
		return new Point(width, height);
	}
}

/*
 * Collapses the notification shade by reflectively calling the hidden StatusBarManager service.
 * Method handles are looked up once in the static initializer, using collapsePanels and
 * expandNotificationsPanel on API 17 and up, and collapse and expand before that;
 * collapseStatusBar then invokes the stored handle on the "statusbar" system service.
 */
package com.c.device;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public final class StatusBarUtils {
	private static Class statusBarClass;
	private static Method disableMethod;
	private static Method collapseMethod;
	private static Method expandMethod;
	
	
	static {
		try {
			statusBarClass = Class.forName("android.app.StatusBarManager");
			disableMethod = statusBarClass.getMethod("disable", int.class);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				collapseMethod = statusBarClass.getMethod("collapsePanels");
				expandMethod = statusBarClass.getMethod("expandNotificationsPanel");
			} else {
				collapseMethod = statusBarClass.getMethod("collapse");
				expandMethod = statusBarClass.getMethod("expand");
			}
		} catch (Exception e) { 
			Logger.error(StatusBarUtils.class.getSimpleName(), "系统错误！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 收起通知栏
	 * @param context
	 */
	public static final void collapseStatusBar(Context context) {

        try {
            Object statusBarObj = context.getSystemService("statusbar");

			// If the static lookup failed, collapseMethod is null; the resulting
			// NullPointerException is caught here, printed, and ignored.
			collapseMethod.invoke(statusBarObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}

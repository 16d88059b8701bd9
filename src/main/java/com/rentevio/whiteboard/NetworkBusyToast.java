/*
 * Shows and removes a single app-wide network-busy label in a window added straight to
 * WindowManager. The static floatingView is both the shown view and the flag. Show does nothing
 * while it is set, and hide removes it and clears it, so repeated calls of either do nothing
 * extra.
 */
package com.rentevio.whiteboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

final class NetworkBusyToast {

    private static View floatingView;

    public static void showNetworkBusy() {
        if (floatingView == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_TOAST; // 类型
            params.format = PixelFormat.RGBA_8888; // 图片格式
            // Window alpha 0.8 makes the whole label window partly see-through.
            params.alpha = 0.8f;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP; // 顶部居中
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Neither focusable nor touchable, so input goes to whatever is under the label.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.windowAnimations = android.R.style.Animation_Toast;

            // The application context is used, so the window does not belong to any one activity.
            Context context = App.getInstance();
            TextView view = new TextView(context);
            view.setTextColor(0xFFFF0000);
            // Opaque red text at 24 sp, since setTextSize without a unit uses sp.
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setText(R.string.network_busy);
            floatingView = view;

            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.addView(floatingView, params);
        }
    }

    public static void hideNetworkBusy() {
        if (floatingView != null) {
            Context context = App.getInstance();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(floatingView);
            floatingView = null;
        }
    }
}

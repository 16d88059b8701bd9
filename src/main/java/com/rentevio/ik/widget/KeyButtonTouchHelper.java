package com.rentevio.ik.widget;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * 按键的按下、自动重复和抬起（KeyButton和KeyImageButton共用）
 * <p/>
 * 按下时点击一次；按住超过系统的按键重复等待时间后，按系统的重复间隔继续点击。
 */
class KeyButtonTouchHelper {
    private final View view;
    private final KeyTarget key;

    KeyButtonTouchHelper(View view, KeyTarget key) {
        this.view = view;
        this.key = key;
    }

    /**
     * @param repeatTask 按住时重复执行的任务，null表示不重复（粘滞键）
     */
    void press(View.OnClickListener listener, Runnable repeatTask) {
        view.setPressed(true);
        if (listener != null) {
            listener.onClick(view);
        }
        // A key that sends nothing has nothing to repeat.
        if (repeatTask != null && key.getKeyCode() > 0) {
            view.postDelayed(repeatTask, ViewConfiguration.getKeyRepeatTimeout());
        }
    }

    void repeat(View.OnClickListener listener, Runnable repeatTask) {
        if (listener != null) {
            listener.onClick(view);
        }
        view.postDelayed(repeatTask, ViewConfiguration.getKeyRepeatDelay());
    }

    void release(Runnable repeatTask) {
        view.setPressed(false);
        view.removeCallbacks(repeatTask);
    }
}

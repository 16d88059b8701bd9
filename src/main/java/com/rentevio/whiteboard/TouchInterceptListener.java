package com.rentevio.whiteboard;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.rentevio.ik.widget.InterceptTouchListener;

/**
 * 白板根布局的触摸拦截：在录制面板以外按下时关闭录制面板；从不拦截
 */
class TouchInterceptListener implements InterceptTouchListener {
    private final WhiteboardFragment fragment;
    private final Rect bounds = new Rect();

    TouchInterceptListener(WhiteboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final View recorderView = fragment.recorderView;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && recorderView.getVisibility() == View.VISIBLE) {
            // The panel is a child of the root layout, so its hit rectangle is in the event's
            // coordinates.
            recorderView.getHitRect(bounds);
            if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
                fragment.hideRecorderView();
            }
        }
        return false;
    }
}

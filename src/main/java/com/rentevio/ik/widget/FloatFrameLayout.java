/*
 * A frame layout that lets its children handle touches until the finger moves beyond the touch
 * slop, then takes over the gesture so its owner can move it. The offsets of the first finger's
 * DOWN position inside the view are kept, and each later move reports the raw screen position
 * minus those offsets to the listener.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可以随手指拖动位置的布局
 * <p/>
 * 可以让浮窗跟随手指作拖动
 */
public class FloatFrameLayout extends FrameLayout {
    private float downX;
    private float downY;
    private int pointerId;
    /**
     * Scaled touch slop in pixels, read from ViewConfiguration; a move larger than this on either
     * axis starts a drag.
     */
    private float touchSlop;
    /**
     * Once true, onInterceptTouchEvent returns true, so the rest of the gesture comes to
     * onTouchEvent instead of the children.
     */
    private boolean dragging;
    private OnUpdateViewPositionListener updateListener;

    public FloatFrameLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FloatFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public FloatFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Only the first finger is tracked; other pointers never start a drag.
                pointerId = ev.getPointerId(0);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final int pointerIdx = ev.findPointerIndex(pointerId);
                // The tracked finger may already be lifted, and then findPointerIndex returns -1.
                if (pointerIdx != -1) {
                    final float currentX = ev.getX(pointerIdx);
                    final float currentY = ev.getY(pointerIdx);
                    if (!dragging && (Math.abs(downX - currentX) > touchSlop || Math.abs(downY - currentY) > touchSlop)) {
                        dragging = true;
                    }
                }
                break;
            }
        }

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (updateListener != null) {
                final float rawX = event.getRawX();
                final float rawY = event.getRawY();
                // Example: the finger went down at (20, 30) inside the view and is now at screen
                // (220, 330), so the listener gets (200, 300). That is where the view's top-left
                // corner must go to stay under the finger.
                updateListener.onUpdateViewPosition(this, (int) (rawX - downX), (int) (rawY - downY));
            }
        }
        // Always consumes the event, so the moves keep arriving even when no child took the DOWN.
        return true;
    }


    public void setOnUpdateViewPositionListener(OnUpdateViewPositionListener updateListener) {
        this.updateListener = updateListener;
    }

}

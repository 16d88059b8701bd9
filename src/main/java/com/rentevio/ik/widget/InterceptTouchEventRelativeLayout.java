/*
 * A relative layout that lets an external listener decide whether to intercept touch events. If
 * the listener returns true, the layout takes over the gesture from its children; otherwise the
 * default RelativeLayout interception applies.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 一个RelativeLayout
 * <p>
 * 可以通过{@link #setOnInterceptTouchEvent(InterceptTouchListener)}拦截触摸事件
 */
public class InterceptTouchEventRelativeLayout extends RelativeLayout {


    private InterceptTouchListener interceptListener;

    public InterceptTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no listener set, interception falls through to RelativeLayout's own behavior.
        if (interceptListener != null && interceptListener.onInterceptTouchEvent(ev)){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchEvent(final InterceptTouchListener listener) {
        interceptListener = listener;
    }

}

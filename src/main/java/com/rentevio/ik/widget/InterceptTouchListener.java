package com.rentevio.ik.widget;

import android.view.MotionEvent;

/**
 * {@link InterceptTouchEventRelativeLayout}的触摸拦截监听器
 */
public interface InterceptTouchListener {

    /**
     * 返回true时拦截触摸事件，子View不再收到本次手势
     */
    boolean onInterceptTouchEvent(MotionEvent ev);
}

package com.rentevio.ik.widget;

import android.view.View;

/**
 * {@link TouchpadView}的手势回调
 */
public interface TouchpadListener {

    /**
     * 拖动开始（按住鼠标左键）
     */
    void onDragStart();

    /**
     * 拖动结束（松开鼠标左键）
     */
    void onDragEnd();

    /**
     * 双指张开，每放大一级回调一次
     */
    void onZoomIn();

    /**
     * 双指捏合，每缩小一级回调一次
     */
    void onZoomOut();

    /**
     * 单指移动的距离（像素）
     */
    void onMove(float dx, float dy);

    /**
     * 双击
     */
    void onDoubleTap(View view);
}

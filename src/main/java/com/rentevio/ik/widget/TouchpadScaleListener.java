package com.rentevio.ik.widget;

import android.view.ScaleGestureDetector;

/**
 * 触摸板的双指缩放：缩放比例每变化0.1发送一次放大或缩小
 */
class TouchpadScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final TouchpadView view;
    /**
     * 本次手势的累计缩放比例（0.1到10），显示为"1.5X"
     */
    float scale;
    /**
     * 已发送的级数：放大为正，缩小为负
     */
    private int step;

    TouchpadScaleListener(TouchpadView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1.0f;
        step = 0;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale = Math.max(0.1f, Math.min(scale * detector.getScaleFactor(), 10.0f));
        // Whole steps away from 1.0 (truncated towards 1.0, so a jitter either side of it sends nothing); one
        // callback per step, also when one event passes several.
        final int current = (int) ((scale - 1.0f) / 0.1f);
        for (; step < current; step++) {
            if (view.touchpadListener != null) {
                view.touchpadListener.onZoomIn();
            }
        }
        for (; step > current; step--) {
            if (view.touchpadListener != null) {
                view.touchpadListener.onZoomOut();
            }
        }
        return true;
    }
}

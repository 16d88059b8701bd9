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
    private int step;

    TouchpadScaleListener(TouchpadView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scale = 1.0f;
        step = (int) (scale / 0.1f);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scale = Math.max(0.1f, Math.min(scale * detector.getScaleFactor(), 10.0f));
        final int current = (int) (scale / 0.1f);
        if (current != step) {
            if (view.touchpadListener != null) {
                if (current > step) {
                    view.touchpadListener.onSwipeUp();
                } else {
                    view.touchpadListener.onSwipeDown();
                }
            }
            step = current;
        }
        return true;
    }
}

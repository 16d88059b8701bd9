package com.rentevio.ik.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * {@link GestureTextureView}的单指手势
 * <p/>
 * 鼠标事件开启时：单击、双击、长按；关闭时：滑动平移画面，左右快速滑动翻页。
 */
class GestureSimpleListener extends GestureDetector.SimpleOnGestureListener {
    private final GestureTextureView view;

    GestureSimpleListener(GestureTextureView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.mouseEventEnabled) {
            view.onSingleTap(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (view.mouseEventEnabled) {
            view.onDoubleTap(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.mouseEventEnabled) {
            view.onLongPress(e.getX(), e.getY());
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // With mouse events on, a single finger drags; the view handles that itself.
        if (view.mouseEventEnabled || e2.getPointerCount() > 1) {
            return false;
        }
        view.onScroll(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (view.mouseEventEnabled || e2.getPointerCount() > 1 || Math.abs(velocityX) <= Math.abs(velocityY)) {
            return false;
        }
        // A swipe to the left shows the next page.
        if (velocityX < 0) {
            view.onSwipeLeft();
        } else {
            view.onSwipeRight();
        }
        return true;
    }
}

/*
 * Tracks a two-finger twist from touch events. When the second finger goes down it records both
 * pointer ids and the angle of the line between them. On each move it updates the current angle,
 * and if the listener accepts, makes it the new baseline. The gesture ends when either tracked
 * finger lifts or the touch sequence ends, and getRotationDelta reports the change since the
 * baseline, wrapped into -180 to 180.
 */
package com.rentevio.ik.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指旋转手势检测，用法同ScaleGestureDetector
 * <p/>
 * 角度取前两根手指连线的方向（屏幕坐标，顺时针为正）。
 */
public class RotateGestureDetector {
    private final RotateGestureListener listener;
    private boolean inProgress;
    /**
     * Pointer ids are kept instead of indexes because indexes shift as fingers go down and up.
     */
    private int firstId;
    private int secondId;
    private float previousAngle;
    private float currentAngle;

    public RotateGestureDetector(Context context, RotateGestureListener listener) {
        this.listener = listener;
    }

    /**
     * 两根手指连线的角度（度），有一根手指不在事件中时为NaN
     */
    private float computeAngle(MotionEvent event) {
        final int first = event.findPointerIndex(firstId);
        final int second = event.findPointerIndex(secondId);
        if (first == -1 || second == -1) {
            return Float.NaN;
        }
        // atan2 of dy over dx gives -180 to 180 degrees; since y grows downward, a clockwise turn
        // on screen increases it.
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }

    private void end() {
        inProgress = false;
        listener.onRotateEnd(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first two fingers make the gesture; a third one is ignored.
                if (!inProgress && event.getPointerCount() == 2) {
                    firstId = event.getPointerId(0);
                    secondId = event.getPointerId(1);
                    previousAngle = currentAngle = computeAngle(event);
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    final float angle = computeAngle(event);
                    // NaN means a tracked finger is missing from this event, so the frame is
                    // skipped without ending the gesture.
                    if (!Float.isNaN(angle)) {
                        currentAngle = angle;
                        if (listener.onRotate(this)) {
                            previousAngle = currentAngle;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (inProgress) {
                    final int id = event.getPointerId(event.getActionIndex());
                    if (id == firstId || id == secondId) {
                        end();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    end();
                }
                break;
        }
        return true;
    }

    /**
     * 自上次onRotate返回true以来旋转的角度（度），范围-180到180，例如从170度转到-170度为20
     */
    public float getRotationDelta() {
        float delta = currentAngle - previousAngle;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return delta;
    }
}

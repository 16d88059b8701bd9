/*
 * A TextureView whose content can be zoomed between 1x and 2x by pinching and panned by scrolling,
 * with the pan clamped so the content always covers the view. Each touch event is first used for
 * drag tracking, then passed to a gesture, a scale and a rotate detector. In mouse mode,
 * one-finger moves become drag start, move and end callbacks. Every position reported to the
 * listener is also mapped into surface coordinates through the inverse of the current matrix.
 * Scale and rotate go to user listeners captured at each ACTION_DOWN; with no scale listener, the
 * built-in zoom is used.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.TextureView;
import android.view.ViewConfiguration;

import com.rentevio.ik.gesture.RotateGestureDetector;
import com.rentevio.ik.gesture.RotateGestureListener;

/**
 * 支持缩放、拖动和鼠标手势的TextureView
 */
public class GestureTextureView extends TextureView implements
        OnScaleGestureListener, RotateGestureListener {
    /**
     * Local copy of the view's transform. The setTransform override and getTransform on each
     * ACTION_DOWN keep it equal to what is shown.
     */
    private Matrix transformMatrix = new Matrix();
    private boolean dragging;
    /**
     * Pinch focus in surface coordinates, captured in onScaleBegin; it is the fixed pivot of the
     * built-in zoom.
     */
    private float focusX;
    private float focusY;
    private GestureListener gestureListener;
    /**
     * Position of the tracked finger in view coordinates: the DOWN point until a drag starts, then
     * the last drag point.
     */
    private float lastX;
    private float lastY;

    private OnScaleGestureListener userScaleListener;
    private RotateGestureListener userRotateListener;

    /**
     * Copied from the user listeners on every ACTION_DOWN, so a listener set mid-gesture takes
     * effect only from the next gesture.
     */
    private OnScaleGestureListener activeScaleListener;
    private RotateGestureListener activeRotateListener;
    boolean moved;
    /**
     * Set when any extra finger goes down. It blocks a drag from starting and ends a drag in
     * progress.
     */
    private boolean secondPointerDown;
    /**
     * Base drag threshold in pixels; it is multiplied by the current scale before use.
     */
    float touchSlop;
    private int pointerId;
    private ScaleGestureDetector scaleDetector;
    private RotateGestureDetector rotateDetector;
    /**
     * 鼠标事件是否可用
     */
    boolean mouseEventEnabled;

    /**
     * Static scratch buffers shared by every instance. mapToSurface returns mappedPoint itself, so
     * a caller must read the result before the next call.
     */
    private static final float[] tmpPoint = new float[2];
    private static final float[] mappedPoint = new float[2];
    private static final float[] matrixValues = new float[9];
    private static final Matrix inverseMatrix = new Matrix();

    public GestureTextureView(Context context) {
        super(context);
        init(context);
    }

    public GestureTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener simpleListener = new GestureSimpleListener(this);

    public GestureTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 坐标映射。由窗口坐标映射到图片坐标
     *
     * @param x 窗口x坐标
     * @param y 窗口y坐标
     */
    private float[] mapToSurface(final float x, final float y) {
        tmpPoint[0] = x;
        tmpPoint[1] = y;
        // The inverse is rebuilt on every call. Example: at scale 2 with translation (-100, -50),
        // view point (300, 250) maps to surface point (200, 150).
        transformMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(mappedPoint, tmpPoint);
        return mappedPoint;
    }

    private void init(final Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, simpleListener);

        scaleDetector = new ScaleGestureDetector(context, this);
        rotateDetector = new RotateGestureDetector(context, this);
    }

    /**
     * 通知手势开始
     */
    private void notifyPinchStart() {
        if (gestureListener != null) {
            gestureListener.onPinchStart();
        }
    }

    /**
     * 平移变换矩阵，并保证画面不超出视图边界
     */
    private void translateWithinBounds(float dx, float dy) {
        // The translation is applied first and then corrected, so a pan that would pass an edge
        // stops exactly at that edge.
        transformMatrix.postTranslate(dx, dy);

        // 确保左上角不超出画面边界
        final float[] leftTop = mapToSurface(0, 0);
        if (leftTop[0] < 0) {
            // A negative surface x at the view's left edge means the content's left edge is inside
            // the view. Example: at scale 2 with translate x 40, view 0 maps to -20, and shifting
            // by -20*2 brings translate x back to 0.
            transformMatrix.postTranslate(leftTop[0] * getSurfaceScale(), 0);
        }
        if (leftTop[1] < 0) {
            transformMatrix.postTranslate(0, leftTop[1] * getSurfaceScale());
        }

        final float viewWidth = getWidth(), viewHeight = getHeight();

        // 确保右下角不超出画面边界
        final float[] rightBottom = mapToSurface(viewWidth, viewHeight);
        if (rightBottom[0] > viewWidth) {
            // Example: with a view width of 100, scale 2 and translate x -120, the right edge maps
            // to 110, so a shift of +20 leaves translate x at -100.
            transformMatrix.postTranslate((rightBottom[0] - viewWidth) * getSurfaceScale(), 0);
        }
        if (rightBottom[1] > viewHeight) {
            transformMatrix.postTranslate(0, (rightBottom[1] - viewHeight) * getSurfaceScale());
        }
    }

    /**
     * 通知用户手势结束
     */
    final void onSwipeLeft() {
        if (gestureListener != null) {
            gestureListener.pageDown();
        }
    }


    /**
     * 传递位置
     */
    final void onLongPress(float x, float y) {
        if (gestureListener != null) {
            final float[] point = mapToSurface(x, y);
            gestureListener.onLongPress(x, y, point[0], point[1]);
        }
    }

    final void onSwipeRight() {
        if (gestureListener != null) {
            gestureListener.pageUp();
        }
    }

    final void onDoubleTap(float x, float y) {
        if (gestureListener != null) {
            final float[] point = mapToSurface(x, y);
            gestureListener.onDoubleTap(x, y, point[0], point[1]);
        }
    }

    final void onSingleTap(float x, float y) {
        if (gestureListener != null) {
            final float[] point = mapToSurface(x, y);
            gestureListener.onSingleTap(x, y, point[0], point[1]);
        }
    }

    private void onDragStart(float x, float y) {
        if (gestureListener != null) {
            final float[] point = mapToSurface(x, y);
            gestureListener.onTouchDown(x, y, point[0], point[1]);
        }
    }

    /**
     * The getSurfaceTranslate methods and getSurfaceScale read single matrix cells. These match
     * the uniform scale plus translation that this class builds.
     */
    private float getSurfaceTranslateX() {
        transformMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    private float getSurfaceTranslateY() {
        transformMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    final void onDragMove(float x, float y) {
        if (gestureListener != null) {
            final float[] point = mapToSurface(x, y);
            gestureListener.onTouchMove(x, y, point[0], point[1]);
        }
    }

    private void onDragEnd(float x, float y) {
        if (gestureListener != null) {
            final float[] point = mapToSurface(x, y);
            gestureListener.onTouchUp(x, y, point[0], point[1]);
        }
    }

    final void onScroll(float dx, float dy) {
        final float oldTranslateX = getSurfaceTranslateX(), oldTranslateY = getSurfaceTranslateY();
        translateWithinBounds(dx, dy);
        setTransform(transformMatrix);

        if (gestureListener != null) {
            final float surfaceScale = getSurfaceScale();
            // Compares the translation before and after clamping to find which axes were blocked
            // by an edge.
            final float dtx = getSurfaceTranslateX() - oldTranslateX, dty = getSurfaceTranslateY() - oldTranslateY;
            // An axis that moved less than one pixel reports the requested scroll divided by the
            // scale as edge overflow, otherwise 0. Example: pinned at the left edge at scale 2, a
            // dx of 30 reports deltaX 15.
            final float deltaX = Math.abs(dtx) < 1 ? dx / surfaceScale : 0;
            final float deltaY = Math.abs(dty) < 1 ? dy / surfaceScale : 0;
            gestureListener.onEdgeScroll(deltaX, deltaY);
        }
    }

    public boolean isMouseEventEnabled() {
        return mouseEventEnabled;
    }

    /**
     * Public entry for a tap at view coordinates; always reports it as handled.
     */
    public boolean performSingleTap(float x, float y) {
        onSingleTap(x, y);
        return true;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        // Rotation is only handled by a user listener; without one, begin returns false.
        return activeRotateListener != null && activeRotateListener.onRotateBegin(detector);
    }

    /**
     * 重置变换矩阵
     */
    public void resetTransform() {
        // Back to the identity matrix: scale 1 with no offset.
        transformMatrix.reset();
        setTransform(transformMatrix);
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
        if (activeRotateListener != null) {
            activeRotateListener.onRotate(detector);
        }
        return activeRotateListener != null;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        if (activeRotateListener != null) {
            activeRotateListener.onRotateEnd(detector);
        }
    }

    /**
     * 获取曲面的缩放比例
     */
    public float getSurfaceScale() {
        transformMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 刷新时重新应用变换矩阵
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // Re-applies the stored matrix on every invalidate, so the shown transform follows
        // transformMatrix.
        setTransform(transformMatrix);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (activeScaleListener != null) {
            activeScaleListener.onScale(detector);
        } else {
            // The new scale is the current scale times the detector's factor, clamped to [1, 2].
            // Example: 1.8 * 1.25 = 2.25 becomes 2.
            final float scale = getSurfaceScale() * detector.getScaleFactor();
            final float ds;
            if (scale < 1.0f) {
                ds = 1.0f;
            } else if (scale > 2.0f) {
                ds = 2.0f;
            } else {
                ds = scale;
            }
            // setScale rebuilds the matrix around the surface focus, which drops the previous
            // translation. Translating by the current view focus minus that surface focus then
            // keeps the content point picked at pinch start under the fingers.
            transformMatrix.setScale(ds, ds, focusX, focusY);
            translateWithinBounds(detector.getFocusX() - focusX, detector.getFocusY() - focusY);
            setTransform(transformMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (activeScaleListener != null) {
            // A user scale listener can veto the pinch by returning false, and then no pinch-start
            // notice is sent.
            if (!activeScaleListener.onScaleBegin(detector)) {
                return false;
            }
        } else {
            final float[] point = mapToSurface(detector.getFocusX(), detector.getFocusY());
            focusX = point[0];
            focusY = point[1];
        }
        // The pinch-start notice is sent only in mouse mode.
        if (mouseEventEnabled) {
            notifyPinchStart();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (activeScaleListener != null) {
            activeScaleListener.onScaleEnd(detector);
        } else {
            // A zero translation only re-runs the edge clamping on the final matrix.
            translateWithinBounds(0, 0);
            setTransform(transformMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                pointerId = event.getPointerId(0);
                secondPointerDown = false;
                dragging = false;
                moved = false;
                activeScaleListener = userScaleListener;
                activeRotateListener = userRotateListener;
                // Re-reads the view's actual transform in case it was changed outside
                // setTransform.
                getTransform(transformMatrix);
                break;
            case MotionEvent.ACTION_MOVE: {
                final int pointerIdx = event.findPointerIndex(pointerId);
                if (pointerIdx != -1) {
                    final float currentX = event.getX(pointerIdx);
                    final float currentY = event.getY(pointerIdx);
                    if (!dragging) {
                        // A drag can only start in mouse mode and with a single finger.
                        if (!secondPointerDown && (mouseEventEnabled)) {
                            // The slop grows with the zoom. Example: a slop of 16 at scale 2 needs
                            // 32 pixels on either axis.
                            final float toleranceX = touchSlop * getSurfaceScale();
                            final float deltaX = lastX - currentX;
                            if (Math.abs(deltaX) > toleranceX) {
                                dragging = true;
                                // The drag is reported as starting at the DOWN point; only after
                                // that does lastX/lastY move to the current position.
                                onDragStart(lastX, lastY);
                                lastX = currentX;
                                lastY = currentY;
                            } else {
                                final float deltaY = lastY - currentY;
                                if (Math.abs(deltaY) > toleranceX) {
                                    dragging = true;
                                    onDragStart(lastX, lastY);
                                    lastX = currentX;
                                    lastY = currentY;
                                }
                            }
                        }
                    } else {
                        // A second finger ends the drag at the last drag point. A new drag can
                        // start only after the extra fingers lift.
                        if (secondPointerDown) {
                            onDragEnd(lastX, lastY);
                            dragging = false;
                        } else {
                            lastX = currentX;
                            lastY = currentY;
                            onDragMove(lastX, lastY);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerDown = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Once only one finger is left, a new drag may start from where it is now.
                secondPointerDown = event.getPointerCount() > 2;
                // The event still contains the lifting pointer, so this works even when the
                // tracked finger itself lifts. Later moves then find no index and are ignored
                // until the next ACTION_DOWN.
                final int pointerIdx = event.findPointerIndex(pointerId);
                if (pointerIdx != -1) {
                    lastX = event.getX(pointerIdx);
                    lastY = event.getY(pointerIdx);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    final int pointerIdx = event.findPointerIndex(pointerId);
                    if (pointerIdx != -1) {
                        final float currentX = event.getX(pointerIdx);
                        final float currentY = event.getY(pointerIdx);
                        lastX = currentX;
                        lastY = currentY;
                    }
                    // A drag is always closed with onDragEnd, at the final position if the tracked
                    // finger is still present in the event.
                    onDragEnd(lastX, lastY);
                }
                break;
        }

        // All three detectors see every event, including those already used for drag tracking.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);

        // Always consumes the event, so the whole touch stream keeps arriving here.
        return true;
    }

    public void setMouseEventEnabled(boolean mouseEventEnabled) {
        this.mouseEventEnabled = mouseEventEnabled;
    }

    public void setOnGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setOnRotateGestureListener(RotateGestureListener listener) {
        this.userRotateListener = listener;
    }

    public void setOnScaleGestureListener(OnScaleGestureListener listener) {
        this.userScaleListener = listener;
    }

    @Override
    public void setTransform(Matrix matrix) {
        super.setTransform(matrix);
        // Copies the matrix so that every later read of transformMatrix sees what is displayed.
        transformMatrix.set(matrix);
    }


}

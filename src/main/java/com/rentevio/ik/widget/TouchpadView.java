/*
 * A touchpad surface. A single finger moving past the touch slop sends movement deltas to a
 * TouchpadListener. A gesture detector with long press off and a scale detector with quick scale
 * off interpret taps and pinches through TouchpadGestureListener and TouchpadScaleListener. While
 * dragging, a translucent circle is drawn under the finger; during a two-finger pinch it is drawn
 * at the midpoint together with the scale. A private copy of the latest event supplies these
 * drawing positions.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.rentevio.whiteboard.R;

/**
 * 触摸板布局
 * <p/>
 * 支持手势触控并绘制手指位置的View对象。
 */
public class TouchpadView extends View {
    /**
     * Circle radius in pixels, from R.dimen.finger_radius.
     */
    private float fingerRadius;
    private float touchSlop;
    private float lastX;
    private float lastY;
    private int pointerId;
    private Paint paint;
    private boolean dragging;

    /**
     * 是否手指已经开始移动
     */
    private boolean moved;
    /**
     * 记录上一次的绘制事件
     */
    private MotionEvent lastEvent;
    private TouchpadGestureListener gestureCallback;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private TouchpadScaleListener scaleListener;
    TouchpadListener touchpadListener;

    public TouchpadView(Context context) {
        super(context);
        init(context);
    }

    public TouchpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchpadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
        final int themeColor = typedArray.getColor(0, 0);
        typedArray.recycle();

        final Resources resources = context.getResources();
        fingerRadius = resources.getDimensionPixelSize(R.dimen.finger_radius);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(themeColor);
        // Alpha is applied after setColor, because setColor overwrites it.
        paint.setAlpha(64);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(resources.getDimensionPixelSize(R.dimen.medium_text_size));
        paint.setTextAlign(Paint.Align.CENTER);
        gestureCallback = new TouchpadGestureListener(this, context);
        gestureDetector = new GestureDetector(context, gestureCallback);
        gestureDetector.setIsLongpressEnabled(false);
        scaleListener = new TouchpadScaleListener(this);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        // setQuickScaleEnabled exists only from KitKat, the first level above JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scaleDetector.setQuickScaleEnabled(false);
        }
    }

    final void beginDrag() {
        dragging = true;
        if (touchpadListener != null) {
            touchpadListener.onDragStart();
        }
        // postInvalidate is used because it may be called from any thread.
        postInvalidate();
    }

    private void endDrag() {
        dragging = false;
        if (touchpadListener != null) {
            touchpadListener.onDragEnd();
        }
        postInvalidate();
    }

    public void startDragging() {
        beginDrag();
    }

    /**
     * 绘制手指的按下形态
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lastEvent != null) {
            // The pinch branch switches the paint to white for the text, so the accent color is
            // restored at the end.
            final int oldColor = paint.getColor();
            if (dragging) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(lastEvent.getX(), lastEvent.getY(), fingerRadius, paint);
            } else {
                if (scaleDetector.isInProgress() && lastEvent.getPointerCount() == 2) {
                    paint.setStyle(Paint.Style.FILL);
                    final float originX = lastEvent.getX(0);
                    final float originY = lastEvent.getY(0);
                    final float offsetX = lastEvent.getX(1);
                    final float offsetY = lastEvent.getY(1);
                    // The circle is drawn at the midpoint of the first two pointers.
                    final float centerX = (originX + offsetX) / 2;
                    final float centerY = (originY + offsetY) / 2;
                    canvas.drawCircle(centerX, centerY, fingerRadius, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    // The text is shifted down by half its size to sit roughly centred on the
                    // circle. Example: a scale of 2 reads "2.0X".
                    canvas.drawText(String.format("%.1fX", scaleListener.scale), centerX, centerY + paint.getTextSize() / 2, paint);
                }
            }
            paint.setColor(oldColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event before this view updates its own state.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (lastEvent != null) {
                    lastEvent.recycle();
                }
                lastEvent = MotionEvent.obtain(event);
                lastX = event.getX();
                lastY = event.getY();
                pointerId = event.getPointerId(0);
                moved = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                if (lastEvent != null) {
                    lastEvent.recycle();
                }
                lastEvent = MotionEvent.obtain(event);
                final int pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex != -1) {
                    final float currentX = event.getX(pointerIndex);
                    final float currentY = event.getY(pointerIndex);
                    // Until the slop is crossed, moves are ignored and lastX/lastY stay at the
                    // DOWN point. When it is crossed they are reset to the current point, so the
                    // first delta reported is (0, 0).
                    if (!moved) {
                        if (Math.abs(lastX - currentX) > touchSlop || Math.abs(lastY - currentY) > touchSlop) {
                            moved = true;
                            lastX = currentX;
                            lastY = currentY;
                        } else {
                            break;
                        }
                    }
                    // Only single-finger moves are reported, and only while dragging or while no
                    // gesture is in progress in the gesture callback.
                    if (event.getPointerCount() == 1) {
                        if (dragging || !gestureCallback.isGestureInProgress()) {
                            if (touchpadListener != null) {
                                touchpadListener.onMove(currentX - lastX, currentY - lastY);
                            }
                        }
                    }

                    lastX = currentX;
                    lastY = currentY;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Assumes a DOWN came earlier in this gesture and filled lastEvent.
                lastEvent.recycle();
                lastEvent = null;
                moved = false;
                if (dragging) {
                    endDrag();
                }
                break;
        }


        // Redraws only while a drag or pinch is shown. isInProgress is read before the scale
        // detector sees the current event.
        if (dragging || scaleDetector.isInProgress()) {
            invalidate();
        }

        scaleDetector.onTouchEvent(event);

        // Always consumes the event, so every event of the gesture reaches this view.
        return true;
    }

    public void setOnTouchpadListener(final TouchpadListener listener) {
        touchpadListener = listener;
    }
}

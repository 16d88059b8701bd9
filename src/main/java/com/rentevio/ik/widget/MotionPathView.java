/*
 * Draws short-lived pen strokes. startStroke takes a StrokePath from StrokePath.obtain, styles it
 * and adds it to paths. addStrokePoint extends it with smoothed curves, and endStroke adds it to
 * finishedPaths and schedules finishStrokeTask 500 ms later. On each draw every path is updated,
 * and those marked expired are dropped. startStroke must be called before addStrokePoint or
 * endStroke, because currentPath is only set there.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.rentevio.whiteboard.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 实现笔迹捕捉的绘图类
 */
public final class MotionPathView extends View {
    private int color;
    private boolean fingerMode;
    /**
     * The stroke being drawn, replaced at each startStroke.
     */
    private StrokePath currentPath;
    private float lastX, lastY;
    private Runnable finishStrokeTask;
    private Runnable invalidateTask;
    /**
     * Width used outside finger mode: 5 pixels until setStrokeWidth changes it.
     */
    private float baseStrokeWidth;
    /**
     * Pixel size of R.dimen.finger_radius, used as the width in finger mode.
     */
    private float fingerStrokeWidth;

    /**
     * 正在绘制中的笔迹点集合<br />
     */
    List paths = new LinkedList();
    /**
     * 已经消失的笔迹点集合<br />
     */
    private List expiredPaths = new ArrayList();
    /**
     * 已经完成，但是没有消失的笔迹点集合<br />
     */
    List finishedPaths = new ArrayList();

    public MotionPathView(Context context) {
        super(context);
        init(context);
    }

    public MotionPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionPathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        finishStrokeTask = new PathFinishTask(this);
        invalidateTask = new PathInvalidateTask(this);
        baseStrokeWidth = 5f;
        fingerStrokeWidth = context.getResources().getDimensionPixelSize(R.dimen.finger_radius);
    }

    /**
     * 清空所有绘图点
     */
    public void clearPaths() {
        paths.clear();
        expiredPaths.clear();
        // Stops the pending redraw task; finishStrokeTask is left as is.
        removeCallbacks(invalidateTask);
    }

    /**
     * 添加一个线迹点
     */
    public void addStrokePoint(float x, float y) {
        // Each point closes a quadratic curve whose control is the previous point and whose end is
        // the midpoint. Example: from (0, 0), a new point (10, 20) curves to (5, 10), which rounds
        // off corners.
        currentPath.path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
    }

    /**
     * 结束当前笔迹，500毫秒后执行结束任务
     */
    public void endStroke(float x, float y) {
        addStrokePoint(x, y);
        // Removing before posting keeps only one pending finish task, and each ended stroke
        // restarts the 500 ms wait.
        removeCallbacks(finishStrokeTask);
        finishedPaths.add(currentPath);
        postDelayed(finishStrokeTask, 500L);
    }

    /**
     * 获取当前的线宽。
     * <p/>
     * 在正常模式下它是用户设置的宽度，而在手指模式下它是{@link R.dimen#finger_radius}的值。
     *
     * @return 当前的线宽
     */
    public float getStrokeWidth() {
        return fingerMode ? fingerStrokeWidth : baseStrokeWidth;
    }

    /**
     * 获取手指模式是否开启
     */
    public boolean isFingerModeEnabled() {
        return fingerMode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing on detach also cancels the queued redraw task.
        clearPaths();
    }

    /**
     * 这里会处理绘图点的移除（当它过期以后），以及将未过期的绘图点绘制到画布上
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Expired paths are first collected and then removed after the loop, so the list is not
        // changed while it is being walked.
        final int size = paths.size();

        for (int i = 0; i < size; i++) {
            final StrokePath path = (StrokePath) paths.get(i);
            path.update();

            if (path.expired) {
                expiredPaths.add(path);
            } else {
                canvas.drawPath(path.path, path.paint);
            }
        }
        if (expiredPaths.size() > 0) {
            paths.removeAll(expiredPaths);
            expiredPaths.clear();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && paths.size() > 0) {
            // Restarts redraws 100 ms after focus returns, but only while strokes are still on
            // screen.
            postDelayed(invalidateTask, 100L);
        }
    }

    /**
     * Color, width and finger mode are copied into the paint at startStroke, so changes only
     * affect strokes started later.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 设置手指模式是否开启<br />
     * <p/>
     * 在手指模式下使用手指半径作为线宽
     */
    public void setFingerModeEnabled(boolean fingerMode) {
        this.fingerMode = fingerMode;
    }

    public void setStrokeWidth(float w) {
        baseStrokeWidth = w;
    }

    public void startStroke(float x, float y) {
        currentPath = StrokePath.obtain();
        currentPath.paint.setColor(color);
        currentPath.paint.setStrokeWidth(getStrokeWidth());
        // Alpha is set after setColor because setColor also replaces the alpha. In finger mode the
        // stroke is drawn at half opacity.
        currentPath.paint.setAlpha(fingerMode ? 128 : 255);
        currentPath.path.moveTo(x, y);
        lastX = x;
        lastY = y;
        // Cancels both pending tasks before the new stroke, then posts the redraw task again right
        // away.
        removeCallbacks(finishStrokeTask);
        removeCallbacks(invalidateTask);
        paths.add(currentPath);

        if (paths.size() > 0) {
            post(invalidateTask);
        }
    }

}

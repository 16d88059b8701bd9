package com.rentevio.ik.widget;

import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;

/**
 * 一条笔迹：路径和画笔；完成后在{@link #FADE_DURATION}毫秒内淡出，之后过期
 */
final class StrokePath {
    static final long FADE_DURATION = 500;

    final Path path = new Path();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 已完全淡出，可以移除
     */
    boolean expired;
    private long fadeStartTime;
    private int startAlpha;

    private StrokePath() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    static StrokePath obtain() {
        return new StrokePath();
    }

    /**
     * 开始淡出
     */
    void startFade() {
        fadeStartTime = SystemClock.uptimeMillis();
        startAlpha = paint.getAlpha();
    }

    /**
     * 每次绘制前调用：按淡出开始后的时间降低透明度，到时设为过期
     */
    void update() {
        if (fadeStartTime > 0) {
            final long elapsed = SystemClock.uptimeMillis() - fadeStartTime;
            if (elapsed >= FADE_DURATION) {
                expired = true;
            } else {
                paint.setAlpha((int) (startAlpha * (FADE_DURATION - elapsed) / FADE_DURATION));
            }
        }
    }
}

package com.rentevio.ik.widget;

/**
 * 有笔迹时约每帧重绘一次，直到所有笔迹都已过期移除
 */
class PathInvalidateTask implements Runnable {
    private final MotionPathView view;

    PathInvalidateTask(MotionPathView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.invalidate();
        if (!view.paths.isEmpty()) {
            view.postDelayed(this, 16);
        }
    }
}

package com.rentevio.ik.widget;

/**
 * 笔迹结束500毫秒后执行：已完成的笔迹开始淡出
 */
class PathFinishTask implements Runnable {
    private final MotionPathView view;

    PathFinishTask(MotionPathView view) {
        this.view = view;
    }

    @Override
    public void run() {
        for (Object path : view.finishedPaths) {
            ((StrokePath) path).startFade();
        }
        view.finishedPaths.clear();
        view.invalidate();
    }
}

package com.rentevio.whiteboard;

import android.view.View;

/**
 * 没有画面时重新显示白板的占位图（画面到达时这个任务被取消）
 */
class ShowPosterRunnable implements Runnable {
    private final WhiteboardFragment fragment;

    ShowPosterRunnable(WhiteboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.posterView.setVisibility(View.VISIBLE);
    }
}

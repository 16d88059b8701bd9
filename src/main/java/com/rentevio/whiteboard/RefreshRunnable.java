package com.rentevio.whiteboard;

/**
 * 定时刷新白板工具栏；界面不可用时不再刷新，也就不再继续定时
 */
class RefreshRunnable implements Runnable {
    private final WhiteboardFragment fragment;

    RefreshRunnable(WhiteboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isReady()) {
            fragment.refreshToolbar();
        }
    }
}

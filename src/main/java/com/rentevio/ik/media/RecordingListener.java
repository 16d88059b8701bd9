package com.rentevio.ik.media;

/**
 * 摄像头对焦提示，在主线程回调
 */
public interface RecordingListener {
    /**
     * 开始对焦，x、y为预览视图中的点击位置
     */
    public void showFocusAt(float x, float y);

    /**
     * 对焦结束
     */
    public void showFocusResult(boolean succeed);
}

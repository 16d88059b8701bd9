package com.rentevio.ik.widget;

/**
 * {@link GestureTextureView}的手势回调
 * <p/>
 * 四个坐标的方法中，前两个是View坐标，后两个是映射到画面（surface）上的坐标。
 */
public interface GestureListener {

    /**
     * 双指缩放开始
     */
    void onPinchStart();

    /**
     * 向左快速滑动（下一页），仅在鼠标事件关闭时
     */
    void pageDown();

    /**
     * 向右快速滑动（上一页），仅在鼠标事件关闭时
     */
    void pageUp();

    /**
     * 长按
     */
    void onLongPress(float x, float y, float surfaceX, float surfaceY);

    /**
     * 双击
     */
    void onDoubleTap(float x, float y, float surfaceX, float surfaceY);

    /**
     * 单击
     */
    void onSingleTap(float x, float y, float surfaceX, float surfaceY);

    /**
     * 拖动开始（按下点）
     */
    void onTouchDown(float x, float y, float surfaceX, float surfaceY);

    /**
     * 拖动中
     */
    void onTouchMove(float x, float y, float surfaceX, float surfaceY);

    /**
     * 拖动结束（抬起点）
     */
    void onTouchUp(float x, float y, float surfaceX, float surfaceY);

    /**
     * 画面已到边界而无法再平移的滚动量（画面像素），未到边界的方向为0
     */
    void onEdgeScroll(float dx, float dy);
}

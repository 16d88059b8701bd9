package com.rentevio.ik.gesture;

/**
 * 双指旋转手势的回调
 */
public interface RotateGestureListener {

    /**
     * 第二根手指按下，旋转开始；返回false时本次手势不再回调onRotate
     */
    boolean onRotateBegin(RotateGestureDetector detector);

    /**
     * 旋转角度变化；返回true时{@link RotateGestureDetector#getRotationDelta()}从当前角度重新计算，
     * 返回false时继续累加
     */
    boolean onRotate(RotateGestureDetector detector);

    /**
     * 两根手指中有一根抬起，旋转结束
     */
    void onRotateEnd(RotateGestureDetector detector);
}

package com.rentevio.ik.widget;

/**
 * 可发送按键的View：键码和同时按下的修饰键
 */
public interface KeyTarget {

    /**
     * 键码，小于等于0时不发送
     */
    int getKeyCode();

    boolean isCtrlDown();

    boolean isAltDown();

    boolean isShiftDown();
}

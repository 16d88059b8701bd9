package com.rentevio.whiteboard;

/**
 * KeyButton、KeyImageButton的自定义属性
 * <p/>
 * 下标：0 keyCode（键码），1 metaState（修饰键：1 Ctrl，2 Alt，4 Shift），2 sticky（粘滞键）。
 */
public final class KeyButtonAttrs {
    public static final int[] KeyButtonView = R.styleable.KeyButtonView;

    private KeyButtonAttrs() {
    }
}

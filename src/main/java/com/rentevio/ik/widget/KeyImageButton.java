/*
 * The image version of the key button. It reads the same key code, modifier flags and sticky
 * attributes from XML, and routes its touches to a KeyImageButtonTouchListener installed in every
 * constructor. Package-visible fields give the helper classes in this package access to the click
 * listener, the repeat task and the sticky and toggled state.
 */
package com.rentevio.ik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.rentevio.ik.msg.MsgKeyEventEx;
import com.rentevio.whiteboard.KeyButtonAttrs;
import com.rentevio.whiteboard.R;

/**
 * 按键View
 */
public class KeyImageButton extends ImageButton implements KeyTarget {

    /**
     * 点击监听器
     */
    OnClickListener clickListener;

    /**
     * 0 unless a keyCode attribute is given.
     */
    private int keyCode;

    final KeyImageButtonTouchHelper touchHelper = new KeyImageButtonTouchHelper(this, this);
    final Runnable repeatTask = new KeyImageButtonRepeatTask(this);

    /**
     * Bitmask tested against the MsgKeyEventEx flags. Example: a value holding only FLAG_ALT makes
     * isAltDown true and the other two checks false.
     */
    private int modifierFlags;
    boolean sticky;
    boolean toggled;

    public KeyImageButton(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public KeyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public KeyImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, KeyButtonAttrs.KeyButtonView, 0, 0);
            keyCode = typedArray.getInteger(R.styleable.KeyButtonView_keyCode, 0);
            modifierFlags = typedArray.getInteger(R.styleable.KeyButtonView_metaState, 0);
            sticky = typedArray.getBoolean(R.styleable.KeyButtonView_sticky, false);
            // The TypedArray is released after its values are copied into fields.
            typedArray.recycle();
        }
        // Set for every constructor, including the one without attributes.
        setOnTouchListener(new KeyImageButtonTouchListener(this));
    }

    @Override
    public boolean isCtrlDown() {
        return (modifierFlags & MsgKeyEventEx.FLAG_CTRL) != 0;
    }

    @Override
    public boolean isAltDown() {
        return (modifierFlags & MsgKeyEventEx.FLAG_ALT) != 0;
    }

    @Override
    public boolean isShiftDown() {
        return (modifierFlags & MsgKeyEventEx.FLAG_SHIFT) != 0;
    }

    @Override
    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored here as well, so package code can read it.
        clickListener = l;
        super.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
    }
}

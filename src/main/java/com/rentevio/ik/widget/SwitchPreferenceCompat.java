/*
 * A CheckBoxPreference that shows a switch layout as its widget, while keeping the checked-state
 * handling it inherits. Each constructor calls initLayout, so the layout applies however the
 * preference is created.
 */
package com.rentevio.ik.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.rentevio.whiteboard.R;

/**
 * 使用开关样式控件的偏好设置
 */
public class SwitchPreferenceCompat extends CheckBoxPreference {

    public SwitchPreferenceCompat(Context context) {
        super(context);
        initLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * This constructor calls a superclass constructor that only exists from API 21.
     */
    @TargetApi(21)
    public SwitchPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        setWidgetLayoutResource(R.layout.preference_switch_layout);
    }
}

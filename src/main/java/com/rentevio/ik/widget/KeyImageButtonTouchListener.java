package com.rentevio.ik.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按键的触摸处理，同{@link KeyButtonTouchListener}
 */
class KeyImageButtonTouchListener implements View.OnTouchListener {
    private final KeyImageButton button;

    KeyImageButtonTouchListener(KeyImageButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (button.sticky) {
                    button.toggled = !button.toggled;
                    button.setActivated(button.toggled);
                }
                button.touchHelper.press(button.clickListener, button.sticky ? null : button.repeatTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                button.touchHelper.release(button.repeatTask);
                break;
        }
        // Consumed, so the view's own click on release does not send the key a second time.
        return true;
    }
}

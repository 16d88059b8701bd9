/*
 * On-screen keyboard that turns taps into key-event messages for the remote side. Every leaf view
 * under the global, alphabet and digit/symbol groups gets this fragment as its click listener. A
 * KeyTarget view sends a MsgKeyEventEx through reportEvent with shift, ctrl and alt flags. Other
 * views, by id, switch layouts, toggle caps lock, switch between docked and floating mode, or
 * close. The caps lock and mode buttons keep their state in their activated flag, which the other
 * methods read back.
 */
package com.rentevio.whiteboard;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentevio.ik.msg.MsgKeyEventEx;
import com.rentevio.ik.widget.FloatFrameLayout;
import com.rentevio.ik.widget.KeyButton;
import com.rentevio.ik.widget.KeyTarget;
import com.rentevio.ik.widget.OnUpdateViewPositionListener;

public class InputMethodFragment extends AppServiceFragment implements View.OnClickListener, OnUpdateViewPositionListener {

    private View keyboard;
    private View keyboardGlobal;
    private View alphabetKeyboard;
    private View symbolKeyboard;

    private View capsLockButton;
    private View modeButton;

    /**
     * Flips the activated flag and rewrites the label of every KeyButton in the alphabet group.
     * Labels change in place, so the flag and the shown case must stay in step.
     */
    private void toggleCapsLock() {
        if (capsLockButton.isActivated()) {
            capsLockButton.setActivated(false);
            lowercaseKeys((ViewGroup) alphabetKeyboard);
        } else {
            capsLockButton.setActivated(true);
            uppercaseKeys((ViewGroup) alphabetKeyboard);
        }
    }

    /**
     * Read by onClick to add shift to letter codes.
     */
    private boolean isCapsLockOn() {
        return capsLockButton.isActivated();
    }

    /**
     * Activated means floating: the keyboard is narrowed, and onUpdateViewPosition lets it be
     * dragged.
     */
    private void toggleKeyboardMode() {
        if (modeButton.isActivated()) {
            modeButton.setActivated(false);
            // Leaving floating mode: back to full width from the left edge, pinned to the bottom edge.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) keyboard.getLayoutParams();
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            keyboard.setLayoutParams(params);

            DisplayMetrics metrics = keyboard.getResources().getDisplayMetrics();
            keyboard.setX(0);
            // Uses the keyboard's height before the width change is laid out; for example, 1920 -
            // 600 = 1320 puts its bottom on the screen's bottom edge.
            keyboard.setY(metrics.heightPixels - keyboard.getHeight());
        } else {
            modeButton.setActivated(true);
            ViewGroup.LayoutParams params = keyboard.getLayoutParams();
            DisplayMetrics metrics = keyboard.getResources().getDisplayMetrics();
            // Screen width in dp picks the shrink. A 1080 px screen at density 3.0 is 360 dp,
            // which is under 600, so a 1080 px keyboard becomes 1080 / 3 * 2 = 720 px. At 600 dp
            // or more it becomes half its width.
            if (Math.round(metrics.widthPixels / metrics.density) < 600) {
                params.width = keyboard.getWidth() / 3 * 2;
            } else {
                params.width = keyboard.getWidth() / 2;
            }
            keyboard.setLayoutParams(params);
        }
    }

    /**
     * The result of onCloseRequested is ignored. If neither the parent fragment nor the activity
     * is a CloseListener, nothing happens.
     */
    private void closeKeyboard() {
        Activity activity = getActivity();
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof CloseListener) {
            ((CloseListener) parentFragment).onCloseRequested();
        } else if (activity != null && activity instanceof CloseListener) {
            ((CloseListener) activity).onCloseRequested();
        }
    }

    /**
     * 给每个键盘键绑定点击事件
     */
    private void bindClicks(ViewGroup group) {
        // Goes depth-first through nested groups; only leaves that are not ViewGroups get the
        // listener.
        int count = group.getChildCount();
        for (int index = 0; index < count; ++index) {
            View child = group.getChildAt(index);
            if (child instanceof ViewGroup) {
                bindClicks((ViewGroup) child);
            } else {
                child.setOnClickListener(this);
            }
        }
    }

    /**
     * Only KeyButton leaves are relabeled, using the default locale's lowercase.
     */
    private void lowercaseKeys(ViewGroup group) {
        int count = group.getChildCount();
        for (int index = 0; index < count; ++index) {
            View child = group.getChildAt(index);
            if (child instanceof ViewGroup) {
                lowercaseKeys((ViewGroup) child);
            } else if (child instanceof KeyButton) {
                KeyButton key = (KeyButton) child;
                String text = key.getText().toString();
                key.setText(text.toLowerCase());
            }
        }
    }

    /**
     * Mirror of lowercaseKeys using toUpperCase; only the shown text changes here.
     */
    private void uppercaseKeys(ViewGroup group) {
        int count = group.getChildCount();
        for (int index = 0; index < count; ++index) {
            View child = group.getChildAt(index);
            if (child instanceof ViewGroup) {
                uppercaseKeys((ViewGroup) child);
            } else if (child instanceof KeyButton) {
                KeyButton key = (KeyButton) child;
                String text = key.getText().toString();
                key.setText(text.toUpperCase());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The alphabet layout starts visible and the symbols hidden. All three groups are bound
        // before the mode and caps lock buttons are looked up inside them.
        View view = inflater.inflate(R.layout.fragment_inputmethod, container, false);
        keyboard = view.findViewById(R.id.keyboard);

        keyboardGlobal = view.findViewById(R.id.keyboard_global);
        alphabetKeyboard = view.findViewById(R.id.keyboard_alphabet_26);
        symbolKeyboard = view.findViewById(R.id.keyboard_digital_symbol);
        alphabetKeyboard.setVisibility(View.VISIBLE);
        symbolKeyboard.setVisibility(View.GONE);

        bindClicks((ViewGroup) keyboardGlobal);
        bindClicks((ViewGroup) alphabetKeyboard);
        bindClicks((ViewGroup) symbolKeyboard);

        modeButton = keyboardGlobal.findViewById(R.id.keyboardMode);
        // capsLock is looked up only in the alphabet group, and keyboardMode only in the global
        // group.
        capsLockButton = alphabetKeyboard.findViewById(R.id.capsLock);

        // Drag position updates arrive only when the keyboard view is a FloatFrameLayout.
        if (keyboard instanceof FloatFrameLayout) {
            ((FloatFrameLayout) keyboard).setOnUpdateViewPositionListener(this);
        }
        return view;
    }

    @Override
    public void onUpdateViewPosition(View v, int x, int y) {
        // Positions are applied only while floating; in docked mode, drag updates are dropped.
        if (modeButton.isActivated()) {
            v.setX(x);
            v.setY(y);
        }
    }

    @Override
    public void onClick(View v) {
        // KeyTarget views carry key codes; any other view is handled by its id.
        if (v instanceof KeyTarget) {
            KeyTarget target = (KeyTarget) v;
            int keyCode = target.getKeyCode();
            // A code of 0 or below sends nothing.
            if (keyCode > 0) {
                MsgKeyEventEx event = new MsgKeyEventEx(keyCode);
                // letter keys 'A'..'Z' are sent shifted while caps lock is on
                if (target.isShiftDown() || (keyCode >= 65 && keyCode <= 90 && isCapsLockOn())) {
                    event.setShiftFlag();
                }
                if (target.isCtrlDown()) {
                    event.setCtrlFlag();
                }
                if (target.isAltDown()) {
                    event.setAltFlag();
                }
                reportEvent(event);
                // After the event for code 116 is sent, the keyboard also closes.
                if (keyCode == 116) {
                    closeKeyboard();
                }
            }
        } else {
            // Ids not in these cases do nothing.
            switch (v.getId()) {
                case R.id.close:
                    closeKeyboard();
                    break;
                case R.id.symbol:
                    alphabetKeyboard.setVisibility(View.GONE);
                    symbolKeyboard.setVisibility(View.VISIBLE);
                    break;
                case R.id.back:
                    alphabetKeyboard.setVisibility(View.VISIBLE);
                    symbolKeyboard.setVisibility(View.GONE);
                    break;
                case R.id.capsLock:
                    toggleCapsLock();
                    break;
                case R.id.keyboardMode:
                    toggleKeyboardMode();
                    break;
            }
        }
    }
}

/*
 * Builds MotionEvents for the gesture tests and dispatches them to views. The static event and
 * pointer helpers make single events whose pointer ids follow the order of the x,y pairs. The
 * instance methods send whole sequences through touch, which keeps the current gesture's down time
 * in the one field, so every event after an ACTION_DOWN shares it.
 */
package com.rentevio.whiteboard;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.rentevio.ik.widget.KeyButton;

/** Touch events as fingers make them, for the gesture tests: a pointer (ids 0, 1, ...) per x,y pair. */
public final class Gestures {
    /**
     * Set only by an ACTION_DOWN; events before any down carry 0.
     */
    private long downTime;

    /** A touch screen event with a pointer per x,y pair. */
    public static MotionEvent event(long downTime, long eventTime, int action, float... xy) {
        // An odd-length array drops its last value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, so pointer index i is always id i here.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The remaining arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, a touchscreen source and flags 0.
        return MotionEvent.obtain(downTime, eventTime, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The action (ACTION_POINTER_DOWN or ACTION_POINTER_UP) of the pointer at the index. */
    public static int pointer(int action, int index) {
        // Puts the index into the action's pointer-index bits: ACTION_POINTER_DOWN (5) for index 1
        // gives 5 | 1 << 8 = 261, since << binds tighter than |.
        return action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    /** One touch event dispatched to target, now (an ACTION_DOWN starts the gesture); 10 ms pass after it. */
    public void touch(View target, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // dispatchTouchEvent runs the view's full dispatch, listeners and children included, not
        // onTouchEvent alone.
        target.dispatchTouchEvent(event(downTime, now, action, xy));
        TestSupport.idle(10);
    }

    /** A finger down at x,y and up again. */
    public void tap(View target, float x, float y) {
        touch(target, MotionEvent.ACTION_DOWN, x, y);
        touch(target, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger down at the first x,y pair, moved through the others, lifted at the last. */
    public void stroke(View target, float... xy) {
        touch(target, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // With a single pair the loop does nothing and the stroke is a tap; the last pair is both
        // the final move and the up.
        for (int i = 2; i < xy.length; i += 2) {
            touch(target, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(target, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Two fingers put down: the first at x0,y0, then the second at x1,y1. */
    public void down2(View target, float x0, float y0, float x1, float y1) {
        touch(target, MotionEvent.ACTION_DOWN, x0, y0);
        // Both pointers are listed, the new one at index 1.
        touch(target, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), x0, y0, x1, y1);
    }

    /** Two fingers lifted: the second (at x1,y1), then the first (at x0,y0). */
    public void up2(View target, float x0, float y0, float x1, float y1) {
        // The up of pointer 1 still lists both pointers; the final ACTION_UP lists only pointer 0.
        touch(target, pointer(MotionEvent.ACTION_POINTER_UP, 1), x0, y0, x1, y1);
        touch(target, MotionEvent.ACTION_UP, x0, y0);
    }

    /** The key (a KeyButton) of the key code under root, or null. */
    public static KeyButton key(View root, int keyCode) {
        // Searches the view tree under root for a KeyButton whose key code matches.
        return TestSupport.find(root, KeyButton.class, key -> key.getKeyCode() == keyCode);
    }
}

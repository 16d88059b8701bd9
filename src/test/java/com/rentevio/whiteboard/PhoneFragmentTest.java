/*
 * Tests the phone screen's input: touchpad, mouse keys, keypad drawer, volume keys and back. Each
 * test drives views through Gestures and reads what the server gets through next(). Moves, taps,
 * double taps, drags and pinches must turn into MsgMouseEvent, MsgMotionEvent and MsgKeyEvent
 * messages in the order they were made. The spotlight remaps the left and right keys to MsgSpot
 * actions until it is closed. The idle calls between taps set the time gaps that tell a click from
 * a double click or a drag.
 */
package com.rentevio.whiteboard;

import static com.rentevio.whiteboard.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.rentevio.ik.msg.MsgKeyEvent;
import com.rentevio.ik.msg.MsgMotionEvent;
import com.rentevio.ik.msg.MsgMouseEvent;
import com.rentevio.ik.msg.MsgSpot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneFragmentTest extends ServerTestBase {
    private MainActivity activity;
    private View pad;
    private final Gestures fingers = new Gestures();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startAndConnect();
        pad = activity.findViewById(R.id.touchpadView);
    }

    /** One touch event on the touchpad, a pointer per x,y pair. */
    private void touch(int action, float... xy) {
        fingers.touch(pad, action, xy);
    }

    /**
     * A single touch at 100,100 on the touchpad.
     */
    private void tap() {
        fingers.tap(pad, 100, 100);
    }

    @Test
    public void touchpadMovesClicksDragsAndZooms() throws Exception {
        // the PC is 1920 wide, the phone 320: moves are doubled (at most)
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // Steps of (20, 0) then (10, -5). The first non-zero move must be 20, -10, which is the
        // second step doubled, so the first step yields nothing or a zero move.
        touch(MotionEvent.ACTION_MOVE, 120, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 95);
        touch(MotionEvent.ACTION_UP, 130, 95);
        MsgMouseEvent move;
        do {
            move = next(MsgMouseEvent.class);
        } while (move.x == 0 && move.y == 0);
        assertEquals(MsgMouseEvent.ACTION_MOVE, move.action);
        assertEquals(20, move.x, 0.01);
        assertEquals(-10, move.y, 0.01);
        // 400 ms of idle time ends the move gesture before the tap.
        idle(400);
        tap();
        idle(400);
        // A lone tap followed by 400 ms of quiet is a click.
        assertEquals(MsgMouseEvent.ACTION_CLICK, next(MsgMouseEvent.class).action);
        tap();
        // Two taps 100 ms apart are a double click.
        idle(100);
        tap();
        idle(400);
        assertEquals(MsgMouseEvent.ACTION_DOUBLE_CLICK, next(MsgMouseEvent.class).action);
        // tap, then press again and move: a drag with the left button held
        tap();
        // A tap, then a press within 100 ms that moves, is a drag: the server gets a motion DOWN,
        // then an UP on release.
        idle(100);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 140, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 100);
        touch(MotionEvent.ACTION_UP, 160, 100);
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        assertEquals(MotionEvent.ACTION_UP, next(MsgMotionEvent.class).action);
        // pinch: a jitter below 1.0 sends nothing, then a key per 0.1 step (1.25, 1.15, 0.85)
        fingers.down2(pad, 85, 100, 235, 100);
        // Each move is centred on x 160 with a half-spread of `half`; e.g. 125 puts the fingers at
        // 35 and 285.
        for (float half : new float[]{100, 99, 125, 115, 85}) {
            touch(MotionEvent.ACTION_MOVE, 160 - half, 100, 160 + half, 100);
        }
        fingers.up2(pad, 75, 100, 245, 100);
        // Two 254 keys while the spread grows, then three 255 keys as it shrinks.
        for (int key : new int[]{254, 254, 255, 255, 255}) {
            assertEquals(key, next(MsgKeyEvent.class).keyCode);
        }
        // No further key may follow the release within 500 ms.
        assertNull(server.poll(MsgKeyEvent.class, 500));
    }

    @Test
    public void mouseKeysAndSpotlightKeys() throws Exception {
        View left = activity.findViewById(R.id.leftKey), right = activity.findViewById(R.id.rightKey);
        // left key held while the finger moves on the pad: a drag, and no click on release
        fingers.touch(left, MotionEvent.ACTION_DOWN, 5, 5);
        // A tap on the pad while the left key is held is sent as a drag, and releasing the key
        // sends no click.
        tap();
        fingers.touch(left, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        assertEquals(MotionEvent.ACTION_UP, next(MsgMotionEvent.class).action);
        // The right key sends a right click.
        right.performClick();
        assertEquals(MsgMouseEvent.ACTION_RIGHT_CLICK, next(MsgMouseEvent.class).action);
        // the spotlight turns the keys into glass and shape
        assertEquals(MsgSpot.ACTION_REQUEST_OPEN, toggle(activity, R.id.spot, MsgSpot.class, true).action);
        assertEquals(activity.getString(R.string.glass), ((android.widget.TextView) left).getText().toString());
        left.performClick();
        assertEquals(MsgSpot.ACTION_GLASS, next(MsgSpot.class).action);
        right.performClick();
        assertEquals(MsgSpot.ACTION_SHAPE, next(MsgSpot.class).action);
        // After the spotlight closes, the left key clicks again.
        assertEquals(MsgSpot.ACTION_REQUEST_CLOSE, toggle(activity, R.id.spot, MsgSpot.class, false).action);
        left.performClick();
        assertEquals(MsgMouseEvent.ACTION_CLICK, next(MsgMouseEvent.class).action);
    }

    @Test
    public void keypadVolumeKeysAndBackPress() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        View keypad = activity.findViewById(R.id.keypad);
        // a swipe from the right edge drags the keypad out; more than half out, it settles open
        fingers.stroke(activity.getWindow().getDecorView(), 318, 200, 250, 200, 150, 200, 200, 200);
        // The stroke from the right edge ends at x 200 after passing 150, so the keypad is more
        // than half out and settles open.
        idle(300);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        for (int keyCode : new int[]{93, 135}) {
            // Gestures.key finds the keypad's view for the code; the server must get that same
            // code back.
            fingers.tap(Gestures.key(keypad, keyCode), 5, 5);
            assertEquals(keyCode, next(MsgKeyEvent.class).keyCode);
        }
        // F5 (135) closes the drawer; back closes it before any exit prompt
        idle(300);
        // The drawer closed after the 135 tap.
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        drawer.openDrawer(Gravity.END);
        idle(300);
        // With the drawer open, back only closes it: no toast is shown.
        activity.onBackPressed();
        idle(300);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertNull(ShadowToast.getLatestToast());
        // volume keys go to the PC only
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, next(MsgKeyEvent.class).keyCode);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, next(MsgKeyEvent.class).keyCode);
        // back prompts; a touch in between makes the next back prompt again; two in a row exit
        activity.onBackPressed();
        // The first back press only shows the exit prompt.
        assertEquals(activity.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
        // Any touch between presses resets the count, so the next back press prompts again: two
        // toasts and no exit.
        fingers.touch(activity.findViewById(R.id.content), MotionEvent.ACTION_DOWN, 100, 100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // A back press straight after a prompted one finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

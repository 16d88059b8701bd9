/*
 * Drives the landscape whiteboard with synthetic touches and checks what reaches the server.
 * start() connects and consumes the first colour message. It hands the TextureView a
 * SurfaceTexture and then lets the looper run. The tests then feed Gestures into the view, the
 * floating tools or the soft keyboard and read the next message of each type. Covered are page
 * keys, scrolling, clicks, drags, pinch and rotate, brush and spot tools, and the keyboard's keys
 * and modes.
 */
package com.rentevio.whiteboard;

import static com.rentevio.whiteboard.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rentevio.ik.msg.MsgBrush;
import com.rentevio.ik.msg.MsgDrawingBoard;
import com.rentevio.ik.msg.MsgKeyEvent;
import com.rentevio.ik.msg.MsgKeyEventEx;
import com.rentevio.ik.msg.MsgMotionEvent;
import com.rentevio.ik.msg.MsgMouseEvent;
import com.rentevio.ik.msg.MsgRotateEvent;
import com.rentevio.ik.msg.MsgSpot;
import com.rentevio.ik.widget.KeyButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WhiteboardFragmentTest extends ServerTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WhiteboardFragment board;
    private TextureView view;
    private final Gestures fingers = new Gestures();

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the activity through the rest of its lifecycle after each test.
            controller.pause().stop().destroy();
        }
    }

    /** Starts in landscape, gives the whiteboard its texture as the renderer would, and connects. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        board = (WhiteboardFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
        view = board.textureView;
        TestSupport.connect();
        // Connecting always sends a set-colour brush message first; reading it here leaves later
        // next(MsgBrush) calls with only the messages each test causes.
        assertEquals(MsgBrush.ACTION_SET_COLOR, next(MsgBrush.class).action);
        SurfaceTexture texture = new SurfaceTexture(0);
        // The texture is given at the view's own size, then marked updated, so the whiteboard acts
        // as if a frame had arrived; idle(600) lets delayed work run.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        idle(600);
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void pageKeysScrollAndFloatingToolsWithMouseEventsOff() throws Exception {
        start();
        // A leftward horizontal stroke sends key code 93 and a rightward one sends 92.
        fingers.stroke(view, 400, 150, 350, 150, 300, 150, 250, 150, 200, 150);
        assertEquals(93, next(MsgKeyEvent.class).keyCode);
        fingers.stroke(view, 100, 150, 150, 150, 200, 150, 250, 150, 300, 150);
        assertEquals(92, next(MsgKeyEvent.class).keyCode);
        // the picture can't pan at scale 1: a vertical drag scrolls
        fingers.stroke(view, 200, 50, 200, 80, 200, 120);
        MsgMouseEvent wheel = next(MsgMouseEvent.class);
        assertEquals(MsgMouseEvent.ACTION_WHEEL, wheel.action);
        // The drag goes from y = 50 down to 120, so the wheel amount is positive.
        assertTrue(wheel.y > 0);
        // the floating tools follow the finger inside their bounds, and keep the place
        Rect bounds = (Rect) board.floatingTools.getTag();
        fingers.touch(board.floatingTools, MotionEvent.ACTION_DOWN, 10, 10);
        fingers.touch(board.floatingTools, MotionEvent.ACTION_MOVE, 100, 100);
        fingers.touch(board.floatingTools, MotionEvent.ACTION_MOVE, 2000, 2000);
        // Moving to (2000, 2000) is clamped to the bottom-right corner of the bounds.
        assertEquals(bounds.right, board.floatingTools.getX(), 0);
        assertEquals(bounds.bottom, board.floatingTools.getY(), 0);
        fingers.touch(board.floatingTools, MotionEvent.ACTION_MOVE, -50, 60);
        fingers.touch(board.floatingTools, MotionEvent.ACTION_UP, -50, 60);
        assertEquals(bounds.left, board.floatingTools.getX(), 0);
        // The finger went down at y = 10 and lifted at y = 60, so y is 50. For x, -50 - 10 = -60
        // is clamped to bounds.left.
        assertEquals(50, board.floatingTools.getY(), 0);
        assertEquals(bounds.left, board.prefs.getInt("floating_tools_V_x", -1));
        // The position is saved to preferences when the finger lifts.
        assertEquals(50, board.prefs.getInt("floating_tools_y1", -1));
    }

    @Test
    public void touchClicksAndDragsWithMouseEventsOn() throws Exception {
        // tablet mode off by a click on its switch in Settings
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("general");
        ListView list = general.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == general.findPreference("tablet_mode")) {
                // The child index is counted from the first visible position, since a ListView
                // only holds views for its visible rows.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            }
        }
        assertFalse(SettingsActivity.isTabletMode());
        start();
        // The scale from view pixels to 1920×1080; a view 960 px wide, for example, gives sx = 2
        // and maps x = 100 to 200.
        float sx = 1920f / view.getWidth(), sy = 1080f / view.getHeight();
        fingers.tap(view, 100, 50);
        // A single tap only becomes a click after the double-tap wait, hence idle(400) before
        // reading.
        idle(400);
        MsgMouseEvent click = next(MsgMouseEvent.class);
        assertEquals(MsgMouseEvent.ACTION_CLICK, click.action);
        assertTrue(click.absolute);
        assertEquals(100 * sx, click.x, 0.5);
        assertEquals(50 * sy, click.y, 0.5);
        fingers.tap(view, 100, 50);
        idle(100);
        // Two taps 100 ms apart make one double-click.
        fingers.tap(view, 100, 50);
        idle(400);
        assertEquals(MsgMouseEvent.ACTION_DOUBLE_CLICK, next(MsgMouseEvent.class).action);
        fingers.touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        // Holding for 1000 ms on the looper clock turns the touch into a right-click.
        idle(1000);
        fingers.touch(view, MotionEvent.ACTION_UP, 100, 50);
        assertEquals(MsgMouseEvent.ACTION_RIGHT_CLICK, next(MsgMouseEvent.class).action);
        fingers.stroke(view, 100, 50, 140, 50, 180, 70);
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        assertEquals(MotionEvent.ACTION_MOVE, next(MsgMotionEvent.class).action);
        MsgMotionEvent up = next(MsgMotionEvent.class);
        assertEquals(MotionEvent.ACTION_UP, up.action);
        // The up event carries the last stroke point, scaled the same way as the click.
        assertEquals(180 * sx, up.x, 0.5);
        assertEquals(70 * sy, up.y, 0.5);
        // a second finger put down and lifted again: the first one still drags
        fingers.down2(view, 100, 50, 300, 50);
        fingers.touch(view, Gestures.pointer(MotionEvent.ACTION_POINTER_UP, 1), 100, 50, 300, 50);
        fingers.touch(view, MotionEvent.ACTION_MOVE, 140, 50);
        // After the second finger lifts, the first message for the next move is a new DOWN, so the
        // drag starts over from the remaining finger.
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        fingers.touch(view, MotionEvent.ACTION_UP, 140, 50);
    }

    @Test
    public void drawingBoardTakesPinchAndRotate() throws Exception {
        start();
        assertEquals(MsgDrawingBoard.ACTION_REQUEST_OPEN, toggle(activity, R.id.drawingBoard, MsgDrawingBoard.class, true).action);
        // pinch out, then in, around (250, 150); spans above the platform's minimum of 27 mm
        fingers.down2(view, 160, 150, 340, 150);
        // The spans go 220, then 280, then 200, starting from 180: out twice, then in once, each
        // far enough apart to register.
        for (int d : new int[]{110, 140, 100}) {
            fingers.touch(view, MotionEvent.ACTION_MOVE, 250 - d, 150, 250 + d, 150);
        }
        // Pinching out sends 254 and pinching in sends 255, once for each direction.
        assertEquals(254, next(MsgKeyEvent.class).keyCode);
        assertEquals(255, next(MsgKeyEvent.class).keyCode);
        // Both fingers lift before the rotation starts.
        fingers.up2(view, 150, 150, 350, 150);
        // rotate by 10 degrees twice around (250, 150), radius 80: one event of 20
        fingers.down2(view, 170, 150, 330, 150);
        for (int a = 10; a <= 20; a += 10) {
            double r = Math.toRadians(a);
            float dx = (float) (80 * Math.cos(r)), dy = (float) (80 * Math.sin(r));
            fingers.touch(view, MotionEvent.ACTION_MOVE, 250 - dx, 150 - dy, 250 + dx, 150 + dy);
        }
        assertEquals(20, next(MsgRotateEvent.class).degrees, 0.5);
        assertEquals(MsgDrawingBoard.ACTION_REQUEST_CLOSE, toggle(activity, R.id.drawingBoard, MsgDrawingBoard.class, false).action);
    }

    @Test
    public void brushPaletteClearEraserAndSpotlight() throws Exception {
        start();
        assertEquals(MsgBrush.ACTION_REQUEST_OPEN, toggle(activity, R.id.brush, MsgBrush.class, true).action);
        View palette = board.floatingTools.findViewById(R.id.palette);
        assertEquals(View.VISIBLE, palette.getVisibility());
        click(R.id.palette);
        assertTrue(board.palettePopup.isShowing());
        // The second swatch in the popup carries its colour in its tag, and that same value is
        // sent.
        View colour = ((ViewGroup) board.palettePopup.getContentView()).getChildAt(1);
        colour.performClick();
        assertFalse(board.palettePopup.isShowing());
        MsgBrush setColour = next(MsgBrush.class);
        assertEquals(MsgBrush.ACTION_SET_COLOR, setColour.action);
        assertEquals(colour.getTag(), setColour.color);
        click(R.id.clear);
        assertEquals(MsgBrush.ACTION_CLEAR, next(MsgBrush.class).action);
        fingers.stroke(view, 100, 50, 140, 50, 180, 70);
        // Before the eraser is on, a stroke draws, sending motion events.
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        click(R.id.eraser);
        fingers.stroke(view, 100, 50, 140, 50, 180, 70);
        MsgBrush erase = next(MsgBrush.class);
        assertEquals(MsgBrush.ACTION_CLEAR_REGION, erase.action);
        // The three-point erase stroke gives a region list of six entries.
        assertEquals(6, erase.pointList.size());
        // The eraser turns itself off after one stroke.
        assertFalse(board.floatingTools.findViewById(R.id.eraser).isActivated());
        assertEquals(MsgBrush.ACTION_REQUEST_CLOSE, toggle(activity, R.id.brush, MsgBrush.class, false).action);
        assertEquals(MsgSpot.ACTION_REQUEST_OPEN, toggle(activity, R.id.spot, MsgSpot.class, true).action);
        click(R.id.glass);
        assertEquals(MsgSpot.ACTION_GLASS, next(MsgSpot.class).action);
        click(R.id.shape);
        assertEquals(MsgSpot.ACTION_SHAPE, next(MsgSpot.class).action);
    }

    private MsgKeyEventEx press(View keyboard, int keyCode, long holdMillis) throws InterruptedException {
        KeyButton key = Gestures.key(keyboard, keyCode);
        // The touch lands at (5, 5) inside the key; holdMillis only moves the looper clock.
        fingers.touch(key, MotionEvent.ACTION_DOWN, 5, 5);
        idle(holdMillis);
        fingers.touch(key, MotionEvent.ACTION_UP, 5, 5);
        MsgKeyEventEx msg = next(MsgKeyEventEx.class);
        assertEquals(keyCode, msg.keyCode);
        return msg;
    }

    @Test
    public void softKeyboardFromTheKeypadTool() throws Exception {
        start();
        click(R.id.keypad);
        idle(100);
        View keyboard = activity.findViewById(R.id.keyboard);
        // With no modifier on, 'A' is sent with flags 0.
        assertEquals(0, press(keyboard, 'A', 0).flags);
        activity.findViewById(R.id.capsLock).performClick();
        assertEquals("A", Gestures.key(keyboard, 'A').getText().toString());
        assertEquals(MsgKeyEventEx.FLAG_SHIFT, press(keyboard, 'A', 0).flags);
        // sticky: each press toggles it and sends it once, however long it is held
        assertEquals(MsgKeyEventEx.FLAG_CTRL, press(keyboard, 17, 1000).flags);
        assertTrue(Gestures.key(keyboard, 17).isActivated());
        press(keyboard, 17, 0);
        assertFalse(Gestures.key(keyboard, 17).isActivated());
        // held: again after the repeat timeout, then at each repeat delay
        press(keyboard, 8, ViewConfiguration.getKeyRepeatTimeout() + ViewConfiguration.getKeyRepeatDelay() * 3 / 2);
        assertEquals(8, next(MsgKeyEventEx.class).keyCode);
        assertEquals(8, next(MsgKeyEventEx.class).keyCode);
        assertNull(server.poll(MsgKeyEventEx.class, 500));
        // floating mode narrows it; leaving it, the keyboard is back at full width from the left edge
        View parent = (View) keyboard.getParent();
        click(R.id.keyboardMode);
        idle(100);
        assertTrue(keyboard.getWidth() < parent.getWidth());
        click(R.id.keyboardMode);
        idle(100);
        // Leaving floating mode restores the full width and puts the keyboard back at x = 0.
        assertEquals(parent.getWidth(), keyboard.getWidth());
        assertEquals(0, keyboard.getX(), 0);
        // F5 is sent and closes the keyboard; back closes it as well, before any exit prompt
        press(keyboard, 116, 0);
        idle(100);
        assertNull(activity.findViewById(R.id.keyboard));
        click(R.id.keypad);
        idle(100);
        assertNotNull(activity.findViewById(R.id.keyboard));
        activity.onBackPressed();
        idle(100);
        assertNull(activity.findViewById(R.id.keyboard));
        // No toast is shown, so Back only closed the keyboard and no exit prompt appeared.
        assertNull(ShadowToast.getLatestToast());
    }
}

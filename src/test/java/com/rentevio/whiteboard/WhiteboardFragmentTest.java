package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.c.message.Message2;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pcserver.PcServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WhiteboardFragmentTest {
    private PcServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WhiteboardFragment board;
    private TextureView view;
    private long downTime;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.setUp();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestSupport.tearDown();
    }

    /** Starts in landscape, gives the whiteboard its texture as the renderer would, and connects. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        board = (WhiteboardFragment) activity.f().a("content");
        view = board.textureView;
        TestSupport.connect();
        assertEquals(MsgBrush.ACTION_SET_COLOR, next(MsgBrush.class).action);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        view.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        idle(600);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One touch event, a pointer per x,y pair; 10 ms pass after it. */
    private void touch(View target, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        target.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
        idle(10);
    }

    private void stroke(float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private <T extends Message2> T next(Class<T> type) throws InterruptedException {
        T msg = server.poll(type, 5000);
        assertNotNull(type.getSimpleName(), msg);
        return msg;
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    private void waitActivated(int id, boolean activated) throws InterruptedException {
        TestSupport.waitFor("button activated " + activated, () -> activity.findViewById(id).isActivated() == activated, 5000);
    }

    @Test
    public void pageKeysScrollAndFloatingToolsWithMouseEventsOff() throws Exception {
        start();
        stroke(400, 150, 350, 150, 300, 150, 250, 150, 200, 150);
        assertEquals(93, next(MsgKeyEvent.class).keyCode);
        stroke(100, 150, 150, 150, 200, 150, 250, 150, 300, 150);
        assertEquals(92, next(MsgKeyEvent.class).keyCode);
        // the picture can't pan at scale 1: a vertical drag scrolls
        stroke(200, 50, 200, 80, 200, 120);
        MsgMouseEvent wheel = next(MsgMouseEvent.class);
        assertEquals(MsgMouseEvent.ACTION_WHEEL, wheel.action);
        assertTrue(wheel.y > 0);
        // the floating tools follow the finger inside their bounds, and keep the place
        Rect bounds = (Rect) board.floatingTools.getTag();
        touch(board.floatingTools, MotionEvent.ACTION_DOWN, 10, 10);
        touch(board.floatingTools, MotionEvent.ACTION_MOVE, 100, 100);
        touch(board.floatingTools, MotionEvent.ACTION_MOVE, 2000, 2000);
        assertEquals(bounds.right, board.floatingTools.getX(), 0);
        assertEquals(bounds.bottom, board.floatingTools.getY(), 0);
        touch(board.floatingTools, MotionEvent.ACTION_MOVE, -50, 60);
        touch(board.floatingTools, MotionEvent.ACTION_UP, -50, 60);
        assertEquals(bounds.left, board.floatingTools.getX(), 0);
        assertEquals(50, board.floatingTools.getY(), 0);
        assertEquals(bounds.left, board.prefs.getInt("floating_tools_V_x", -1));
        assertEquals(50, board.prefs.getInt("floating_tools_y1", -1));
    }

    @Test
    public void touchClicksAndDragsWithMouseEventsOn() throws Exception {
        App.getPreferences().edit().putBoolean("tablet_mode", false).commit();
        start();
        float sx = 1920f / view.getWidth(), sy = 1080f / view.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_UP, 100, 50);
        idle(400);
        MsgMouseEvent click = next(MsgMouseEvent.class);
        assertEquals(MsgMouseEvent.ACTION_CLICK, click.action);
        assertTrue(click.absolute);
        assertEquals(100 * sx, click.x, 0.5);
        assertEquals(50 * sy, click.y, 0.5);
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_UP, 100, 50);
        idle(100);
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        touch(view, MotionEvent.ACTION_UP, 100, 50);
        idle(400);
        assertEquals(MsgMouseEvent.ACTION_DOUBLE_CLICK, next(MsgMouseEvent.class).action);
        touch(view, MotionEvent.ACTION_DOWN, 100, 50);
        idle(1000);
        touch(view, MotionEvent.ACTION_UP, 100, 50);
        assertEquals(MsgMouseEvent.ACTION_RIGHT_CLICK, next(MsgMouseEvent.class).action);
        stroke(100, 50, 140, 50, 180, 70);
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        assertEquals(MotionEvent.ACTION_MOVE, next(MsgMotionEvent.class).action);
        MsgMotionEvent up = next(MsgMotionEvent.class);
        assertEquals(MotionEvent.ACTION_UP, up.action);
        assertEquals(180 * sx, up.x, 0.5);
        assertEquals(70 * sy, up.y, 0.5);
    }

    @Test
    public void drawingBoardTakesPinchAndRotate() throws Exception {
        start();
        click(R.id.drawingBoard);
        assertEquals(MsgDrawingBoard.ACTION_REQUEST_OPEN, next(MsgDrawingBoard.class).action);
        waitActivated(R.id.drawingBoard, true);
        // pinch out, then in, around (250, 150); spans above the platform's minimum of 27 mm
        touch(view, MotionEvent.ACTION_DOWN, 160, 150);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 150, 340, 150);
        for (int d : new int[]{110, 140, 100}) {
            touch(view, MotionEvent.ACTION_MOVE, 250 - d, 150, 250 + d, 150);
        }
        assertEquals(254, next(MsgKeyEvent.class).keyCode);
        assertEquals(255, next(MsgKeyEvent.class).keyCode);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 150, 350, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        // rotate by 10 degrees twice around (250, 150), radius 80: one event of 20
        touch(view, MotionEvent.ACTION_DOWN, 170, 150);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 170, 150, 330, 150);
        for (int a = 10; a <= 20; a += 10) {
            double r = Math.toRadians(a);
            float dx = (float) (80 * Math.cos(r)), dy = (float) (80 * Math.sin(r));
            touch(view, MotionEvent.ACTION_MOVE, 250 - dx, 150 - dy, 250 + dx, 150 + dy);
        }
        assertEquals(20, next(MsgRotateEvent.class).degrees, 0.5);
        click(R.id.drawingBoard);
        assertEquals(MsgDrawingBoard.ACTION_REQUEST_CLOSE, next(MsgDrawingBoard.class).action);
        waitActivated(R.id.drawingBoard, false);
    }

    @Test
    public void brushPaletteClearEraserAndSpotlight() throws Exception {
        start();
        click(R.id.brush);
        assertEquals(MsgBrush.ACTION_REQUEST_OPEN, next(MsgBrush.class).action);
        waitActivated(R.id.brush, true);
        View palette = board.floatingTools.findViewById(R.id.palette);
        assertEquals(View.VISIBLE, palette.getVisibility());
        click(R.id.palette);
        assertTrue(board.palettePopup.isShowing());
        View colour = ((ViewGroup) board.palettePopup.getContentView()).getChildAt(1);
        colour.performClick();
        assertFalse(board.palettePopup.isShowing());
        MsgBrush setColour = next(MsgBrush.class);
        assertEquals(MsgBrush.ACTION_SET_COLOR, setColour.action);
        assertEquals(colour.getTag(), setColour.color);
        click(R.id.clear);
        assertEquals(MsgBrush.ACTION_CLEAR, next(MsgBrush.class).action);
        stroke(100, 50, 140, 50, 180, 70);
        assertEquals(MotionEvent.ACTION_DOWN, next(MsgMotionEvent.class).action);
        click(R.id.eraser);
        stroke(100, 50, 140, 50, 180, 70);
        MsgBrush erase = next(MsgBrush.class);
        assertEquals(MsgBrush.ACTION_CLEAR_REGION, erase.action);
        assertEquals(6, erase.pointList.size());
        assertFalse(board.floatingTools.findViewById(R.id.eraser).isActivated());
        click(R.id.brush);
        assertEquals(MsgBrush.ACTION_REQUEST_CLOSE, next(MsgBrush.class).action);
        waitActivated(R.id.brush, false);
        click(R.id.spot);
        assertEquals(MsgSpot.ACTION_REQUEST_OPEN, next(MsgSpot.class).action);
        waitActivated(R.id.spot, true);
        click(R.id.glass);
        assertEquals(MsgSpot.ACTION_GLASS, next(MsgSpot.class).action);
        click(R.id.shape);
        assertEquals(MsgSpot.ACTION_SHAPE, next(MsgSpot.class).action);
    }

    /** The key of the code in the keyboard (a KeyButton); null when there is none. */
    private static KeyButton key(View view, int keyCode) {
        if (view instanceof KeyButton) {
            return ((KeyButton) view).getKeyCode() == keyCode ? (KeyButton) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            KeyButton key = key(((ViewGroup) view).getChildAt(i), keyCode);
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    private MsgKeyEventEx press(View keyboard, int keyCode, long holdMillis) throws InterruptedException {
        KeyButton key = key(keyboard, keyCode);
        touch(key, MotionEvent.ACTION_DOWN, 5, 5);
        idle(holdMillis);
        touch(key, MotionEvent.ACTION_UP, 5, 5);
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
        assertEquals(0, press(keyboard, 'A', 0).flags);
        activity.findViewById(R.id.capsLock).performClick();
        assertEquals("A", key(keyboard, 'A').getText().toString());
        assertEquals(MsgKeyEventEx.FLAG_SHIFT, press(keyboard, 'A', 0).flags);
        // sticky: each press toggles it and sends it once, however long it is held
        assertEquals(MsgKeyEventEx.FLAG_CTRL, press(keyboard, 17, 1000).flags);
        assertTrue(key(keyboard, 17).isActivated());
        press(keyboard, 17, 0);
        assertFalse(key(keyboard, 17).isActivated());
        // held: again after the repeat timeout, then at each repeat delay
        press(keyboard, 8, ViewConfiguration.getKeyRepeatTimeout() + ViewConfiguration.getKeyRepeatDelay() * 3 / 2);
        assertEquals(8, next(MsgKeyEventEx.class).keyCode);
        assertEquals(8, next(MsgKeyEventEx.class).keyCode);
        assertNull(server.poll(MsgKeyEventEx.class, 500));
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
        assertNull(ShadowToast.getLatestToast());
    }
}

/*
 * Drives RotateGestureDetector, and then GestureTextureView, with two- and three-finger events and
 * records every rotation delta and every end the listener sees. send() puts pointer 1 on a 100 px
 * circle around pointer 0 at (200, 200), so the angle passed in is the angle of the line between
 * the two fingers. The test checks how the detector turns successive angles into deltas, and which
 * pointers may start or end the gesture.
 */
package com.rentevio.ik.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.rentevio.ik.widget.GestureTextureView;
import com.rentevio.whiteboard.Gestures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class RotateGestureDetectorTest {
    /**
     * Filled by the shared listener in call order; both tests read it.
     */
    private final List<Float> deltas = new ArrayList<>();
    private int ends;
    private final RotateGestureListener listener = new RotateGestureListener() {
        @Override
        public boolean onRotateBegin(RotateGestureDetector d) {
            return true;
        }

        @Override
        public boolean onRotate(RotateGestureDetector d) {
            deltas.add(d.getRotationDelta());
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector d) {
            ends++;
        }
    };
    /**
     * Where send() delivers its events; the second test points it at the view instead of a bare
     * detector built with a null context.
     */
    private Predicate<MotionEvent> target = new RotateGestureDetector(null, listener)::onTouchEvent;

    /** Pointer 0 at the origin, pointer 1 at the angle (degrees) 100 px away, pointer 2 far off when given. */
    private void send(int action, double degrees, boolean third) {
        // For example 170° gives about (101.5, 217.4).
        float x = (float) (200 + 100 * Math.cos(Math.toRadians(degrees)));
        float y = (float) (200 + 100 * Math.sin(Math.toRadians(degrees)));
        // The third pointer sits at (50, 0), away from both tracked fingers.
        float[] xy = third ? new float[] {200, 200, x, y, 50, 0} : new float[] {200, 200, x, y};
        target.test(Gestures.event(0, 0, action, xy));
    }

    @Test
    public void deltaWrapsAtHalfTurnAndOnlyTrackedFingersEndIt() {
        send(Gestures.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 170, false);
        // 170° to -170° is a raw change of -340°, which is expected back as +20° once wrapped
        // around the half turn.
        send(MotionEvent.ACTION_MOVE, -170, false);
        // -170° to 175° is a raw +345°, expected as -15°.
        send(MotionEvent.ACTION_MOVE, 175, false);
        // a third finger neither restarts nor ends the gesture
        send(Gestures.pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 175, true);
        send(Gestures.pointer(MotionEvent.ACTION_POINTER_UP, 2), 165, true);
        assertEquals(0, ends);
        // The expected -15° here is measured from 175°, so neither pointer 2 event, including the
        // up at 165°, gave a delta or moved the reference angle.
        send(MotionEvent.ACTION_MOVE, 160, false);
        send(Gestures.pointer(MotionEvent.ACTION_POINTER_UP, 1), 160, false);
        // Sent after the end; the count of three deltas shows no further onRotate call.
        send(MotionEvent.ACTION_MOVE, 100, false);
        assertEquals(1, ends);
        assertEquals(3, deltas.size());
        assertEquals(20, deltas.get(0), 0.01);
        assertEquals(-15, deltas.get(1), 0.01);
        assertEquals(-15, deltas.get(2), 0.01);
    }

    @Test
    public void textureViewPassesTheRotationsEndOn() {
        GestureTextureView view = new GestureTextureView(RuntimeEnvironment.getApplication());
        view.setOnRotateGestureListener(listener);
        // send() now dispatches to the view, which has to pass the events on to its own rotate
        // detector and the listener.
        target = view::onTouchEvent;
        // The view gets the first finger's ACTION_DOWN before the second finger, as a real touch
        // sequence would.
        view.onTouchEvent(Gestures.event(0, 0, MotionEvent.ACTION_DOWN, 200, 200));
        send(Gestures.pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, false);
        send(MotionEvent.ACTION_MOVE, 20, false);
        send(Gestures.pointer(MotionEvent.ACTION_POINTER_UP, 1), 20, false);
        assertEquals(20, deltas.get(0), 0.01);
        assertEquals(1, ends);
    }
}

package com.rentevio.ik.gesture;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RotateGestureDetectorTest {
    private final List<Float> deltas = new ArrayList<>();
    private int ends;
    private final RotateGestureDetector detector = new RotateGestureDetector(null, new RotateGestureListener() {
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
    });

    /** Pointer 0 at the origin, pointer 1 at the angle (degrees) 100 px away, pointer 2 far off when given. */
    private void send(int action, double degrees, boolean third) {
        int n = third ? 3 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
        }
        coords[0].x = coords[0].y = 200;
        coords[1].x = (float) (200 + 100 * Math.cos(Math.toRadians(degrees)));
        coords[1].y = (float) (200 + 100 * Math.sin(Math.toRadians(degrees)));
        if (third) {
            coords[2].x = 50;
        }
        detector.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void deltaWrapsAtHalfTurnAndOnlyTrackedFingersEndIt() {
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, pointer2 = 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        send(MotionEvent.ACTION_POINTER_DOWN | pointer1, 170, false);
        send(MotionEvent.ACTION_MOVE, -170, false);
        send(MotionEvent.ACTION_MOVE, 175, false);
        // a third finger neither restarts nor ends the gesture
        send(MotionEvent.ACTION_POINTER_DOWN | pointer2, 175, true);
        send(MotionEvent.ACTION_POINTER_UP | pointer2, 165, true);
        assertEquals(0, ends);
        send(MotionEvent.ACTION_MOVE, 160, false);
        send(MotionEvent.ACTION_POINTER_UP | pointer1, 160, false);
        send(MotionEvent.ACTION_MOVE, 100, false);
        assertEquals(1, ends);
        assertEquals(3, deltas.size());
        assertEquals(20, deltas.get(0), 0.01);
        assertEquals(-15, deltas.get(1), 0.01);
        assertEquals(-15, deltas.get(2), 0.01);
    }
}

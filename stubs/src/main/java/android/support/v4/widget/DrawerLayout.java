package android.support.v4.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout: a FrameLayout whose child with a left/right
 * (start/end) layout_gravity is one drawer that slides in over the content. A finger put down at
 * a closed drawer's edge drags it out and it settles open when more than half out; the listener
 * hears the slide while it moves; a tap beside the open drawer closes it.
 */
public class DrawerLayout extends FrameLayout {

    /** Stand-in for DrawerLayout.DrawerListener. */
    public interface DrawerListener {

        /** offset 0 closed .. 1 open */
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public static final int STATE_IDLE = 0;
    /**
     * No dragging state is reported while a finger moves the drawer, unlike the library, which
     * reports STATE_DRAGGING (1).
     */
    public static final int STATE_SETTLING = 2;

    private DrawerListener listener;
    private View drawerView;
    /**
     * One offset serves whichever drawer moved last, so a left and a right drawer can't be open
     * independently as in the library.
     */
    private float offset;
    private ValueAnimator animator;
    private View dragged;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen(int gravity) {
        return findDrawer(gravity) == drawerView && offset == 1f;
    }

    public void openDrawer(int gravity) {
        slideTo(findDrawer(gravity), 1f);
    }

    public void closeDrawer(int gravity) {
        slideTo(findDrawer(gravity), 0f);
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private int side(View child) {
        return side(((LayoutParams) child.getLayoutParams()).gravity);
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side(gravity) == Gravity.LEFT || side(gravity) == Gravity.RIGHT);
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && side(child) == side(gravity)) {
                return child;
            }
        }
        throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
    }

    private void slideTo(View drawer, float target) {
        if (animator != null) {
            animator.cancel();
        }
        drawerView = drawer;
        if (offset == target) {
            return;
        }
        if (listener != null) {
            listener.onDrawerStateChanged(STATE_SETTLING);
        }
        if (!isLaidOut()) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    /**
     * No scrim dims the content under a drawer that is out, unlike the library.
     */
    private void setOffset(float value) {
        offset = value;
        placeDrawer(drawerView);
        if (listener != null) {
            listener.onDrawerSlide(drawerView, value);
            if (value == 1f) {
                listener.onDrawerOpened(drawerView);
            } else if (value == 0f) {
                listener.onDrawerClosed(drawerView);
            }
            if (value == 1f || value == 0f) {
                listener.onDrawerStateChanged(STATE_IDLE);
            }
        }
    }

    private void placeDrawer(View drawer) {
        float shift = (1f - (drawer == drawerView ? offset : 0f)) * drawer.getWidth();
        drawer.setTranslationX(side(drawer) == Gravity.RIGHT ? shift : -shift);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                placeDrawer(getChildAt(i));
            }
        }
    }

    /** The drawer whose side's edge margin (20 dp) holds x, or null. */
    private View edgeDrawer(float x) {
        float margin = 20 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && (side(child) == Gravity.LEFT ? x < margin : x > getWidth() - margin)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && offset == 0f
                && (dragged = edgeDrawer(ev.getX())) != null) {
            slideTo(dragged, 0f); // stops a slide under way; the drawer follows the finger from here
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && offset == 1f
                && (ev.getX() < drawerView.getLeft() || ev.getX() > drawerView.getRight())) {
            slideTo(drawerView, 0f);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragged == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            boolean right = side(dragged) == Gravity.RIGHT;
            float out = (right ? getWidth() - ev.getX() : ev.getX()) / dragged.getWidth();
            setOffset(Math.max(0f, Math.min(1f, out)));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The drawer settles by position alone; in the library the fling velocity also
            // decides.
            slideTo(dragged, offset > 0.5f ? 1f : 0f);
            dragged = null;
        }
        return true;
    }
}

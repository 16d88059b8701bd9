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
 * (start/end) layout_gravity is one drawer that slides in over the content. The listener hears
 * the slide while it moves; a tap beside the open drawer closes it.
 */
public class DrawerLayout extends FrameLayout {

    private x listener;
    private View drawerView;
    private float offset;
    private ValueAnimator animator;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(x listener) {
        this.listener = listener;
    }

    /** isDrawerOpen */
    public boolean f(int gravity) {
        return findDrawer(gravity) == drawerView && offset == 1f;
    }

    /** openDrawer */
    public void d(int gravity) {
        slideTo(findDrawer(gravity), 1f);
    }

    /** closeDrawer */
    public void e(int gravity) {
        slideTo(findDrawer(gravity), 0f);
    }

    private int side(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side(gravity) == Gravity.LEFT || side(gravity) == Gravity.RIGHT);
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && side(((LayoutParams) child.getLayoutParams()).gravity) == side(gravity)) {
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
            listener.a(2);
        }
        if (!isLaidOut()) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        placeDrawer(drawerView);
        if (listener != null) {
            listener.a(drawerView, value);
            if (value == 1f) {
                listener.a(drawerView);
            } else if (value == 0f) {
                listener.b(drawerView);
            }
            if (value == 1f || value == 0f) {
                listener.a(0);
            }
        }
    }

    private void placeDrawer(View drawer) {
        float shift = (1f - (drawer == drawerView ? offset : 0f)) * drawer.getWidth();
        drawer.setTranslationX(side(((LayoutParams) drawer.getLayoutParams()).gravity) == Gravity.RIGHT ? shift : -shift);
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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && offset == 1f
                && (ev.getX() < drawerView.getLeft() || ev.getX() > drawerView.getRight())) {
            slideTo(drawerView, 0f);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}

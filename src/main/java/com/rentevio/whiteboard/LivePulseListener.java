/*
 * Sets each animated float as the focus indicator's X and Y scale, so it grows and shrinks evenly.
 */
package com.rentevio.whiteboard;

import android.animation.ValueAnimator;

class LivePulseListener implements ValueAnimator.AnimatorUpdateListener {

    final LiveActivity activity;

    LivePulseListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator that gives Float values, as ValueAnimator.ofFloat does; any
        // other type throws.
        float scale = (Float) animation.getAnimatedValue();
        activity.focusIndicator.setScaleX(scale);
        activity.focusIndicator.setScaleY(scale);
    }
}

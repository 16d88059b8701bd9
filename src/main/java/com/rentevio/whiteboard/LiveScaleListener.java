/*
 * Same per-frame update as LivePulseListener: each animated float becomes the indicator's even X
 * and Y scale.
 */
package com.rentevio.whiteboard;

import android.animation.ValueAnimator;

class LiveScaleListener implements ValueAnimator.AnimatorUpdateListener {

    final LiveActivity activity;

    LiveScaleListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Unboxing needs a float animator; a null animated value would throw.
        float scale = (Float) animation.getAnimatedValue();
        activity.focusIndicator.setScaleX(scale);
        activity.focusIndicator.setScaleY(scale);
    }
}

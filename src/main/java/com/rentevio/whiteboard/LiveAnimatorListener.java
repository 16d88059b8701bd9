/*
 * Clears LiveActivity's focus indicator image when its animation ends; the other three callbacks
 * are empty.
 */
package com.rentevio.whiteboard;

import android.animation.Animator;

class LiveAnimatorListener implements Animator.AnimatorListener {

    final LiveActivity activity;

    LiveAnimatorListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // R.drawable.none replaces the image, so the view stays in place but shows that drawable.
        activity.focusIndicator.setImageResource(R.drawable.none);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}

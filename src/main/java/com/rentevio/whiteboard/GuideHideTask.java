/*
 * Runnable that PhoneFragment posts on its handler to animate the fragment's guide view out
 * horizontally, but only once the fragment says it is ready.
 */
package com.rentevio.whiteboard;

import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

// Slides the guide view off the right edge of the screen.
class GuideHideTask implements Runnable
{
	final PhoneFragment fragment;

	GuideHideTask(PhoneFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		// When the fragment is not ready the run does nothing, so the guide stays where it is.
		if (fragment.isReady())
		{
			// Moving x to the display width puts the view's left edge at the screen's right edge.
			ObjectAnimator animator = ObjectAnimator.ofFloat(fragment.guideView, "x", new float[]
			{ fragment.guideView.getX(), fragment.getResources().getDisplayMetrics().widthPixels });
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.setDuration(250L);
			animator.start();
		}
	}
}

/*
 * Fades the mouse fragment's tools as the end drawer slides over them; the other three drawer
 * events are ignored.
 */
package com.rentevio.whiteboard;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerStateListener implements DrawerLayout.DrawerListener
{
	final PhoneFragment fragment;

	DrawerStateListener(PhoneFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onDrawerStateChanged(int state)
	{
	}

	@Override
	public void onDrawerOpened(View drawerView)
	{
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
		// DrawerLayout reports slideOffset from 0 (closed) to 1 (open), so an offset of 0.25
		// leaves the tools at alpha 0.75 and a fully open drawer makes them invisible.
		fragment.mouseFragment.setToolsAlpha(1.0F - slideOffset);
	}

	@Override
	public void onDrawerClosed(View drawerView)
	{
	}
}

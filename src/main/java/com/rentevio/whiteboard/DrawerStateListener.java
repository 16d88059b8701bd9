package com.rentevio.whiteboard;

import android.support.v4.widget.x;
import android.view.View;

class DrawerStateListener implements x
{
	final PhoneFragment fragment;

	DrawerStateListener(PhoneFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void a(int state)
	{
	}

	@Override
	public void a(View drawerView)
	{
	}

	@Override
	public void a(View drawerView, float slideOffset)
	{
		// Fades the mouse controls as the drawer opens: offset 0 gives alpha 1, and a fully open
		// drawer gives alpha 0.
		fragment.mouseFragment.setToolsAlpha(1.0F - slideOffset);
	}

	@Override
	public void b(View drawerView)
	{
	}
}

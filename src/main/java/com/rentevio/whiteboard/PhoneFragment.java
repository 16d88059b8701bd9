/*
 * Phone remote screen with an end drawer, a keypad, a guide overlay and a child mouse fragment.
 * onCreateView wires these parts, posts the guide-hiding task for 2.5 s later and restores the
 * drawer's open state from the activity's preferences. onPause saves that state, and onDestroyView
 * cancels the pending guide task. Keypad clicks are reported as key events, and the control
 * callbacks switch the mouse tools the other way: shown controls hide the tools.
 */
package com.rentevio.whiteboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.rentevio.ik.msg.MsgKeyEvent;
import com.rentevio.ik.widget.KeyTarget;

public final class PhoneFragment extends AppServiceFragment implements OnClickListener, ControlListener

{
	private DrawerLayout drawer;
	/**
	 * Package-visible because GuideHideTask reads and animates it.
	 */
	View guideView;

	/**
	 * Package-visible because DrawerStateListener changes its tools' alpha.
	 */
	MouseFragment mouseFragment;
	private SharedPreferences prefs;
	private Runnable hideGuideTask = new GuideHideTask(this);

	/**
	 * Walks the view tree depth first. Only leaf views get this fragment as click listener; nested
	 * groups are searched again rather than bound themselves.
	 */
	private void bindKeypadClicks(ViewGroup group)
	{
		int i = group.getChildCount();
		for (int j = 0;; j++)
			if (j >= i)
				return;
			else
			{
				View child = group.getChildAt(j);
				if ((child instanceof ViewGroup))
					bindKeypadClicks((ViewGroup) child);
				else
					child.setOnClickListener(this);
			}
	}

	@Override
	public boolean onBackPressed()

	{
		boolean handled;
		// An open end drawer is closed by Back before anything else sees the event.
		if (this.drawer.isDrawerOpen(Gravity.END))
		{
			this.drawer.closeDrawer(Gravity.END);
			handled = true;
		} else
		{
			handled = super.onBackPressed();
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_phone, container, false);
		this.drawer = ((DrawerLayout) view.findViewById(R.id.drawerLayout));
		this.guideView = view.findViewById(R.id.guideView);
		// The same task is also cancelled in onDestroyView, so it cannot run against a view that
		// has been torn down.
		getHandler().postDelayed(this.hideGuideTask, 2500L);
		this.mouseFragment = ((MouseFragment) getChildFragmentManager().findFragmentById(R.id.remoteMouse));
		CastService service = App.getRemoteService();
		// The tools start hidden while media is already playing on the service.
		if ((service != null) && (service.isMediaPlaying()))
			this.mouseFragment.hideTools();
		Activity activity = getActivity();
		this.prefs = activity.getPreferences(0);
		// The key is written in onPause, so the drawer reopens in whatever state it was last left.
		if (prefs.getBoolean("drawer_opened", false))
			drawer.openDrawer(Gravity.END);
		drawer.setDrawerListener(new DrawerStateListener(this));
		bindKeypadClicks((ViewGroup) view.findViewById(R.id.keypad));
		return view;
	}

	@Override
	protected void onServiceReady(CastService service)
	{
		super.onServiceReady(service);
		// The guide is counted as still visible only when its x lies strictly between 0 and the
		// screen width. In that case the hide is reset to a fresh 2.5 s from now.
		if ((this.guideView.getX() > 0.0F) && (this.guideView.getX() < this.getResources().getDisplayMetrics().widthPixels))
		{
			getHandler().removeCallbacks(this.hideGuideTask);
			getHandler().postDelayed(this.hideGuideTask, 2500L);
		}
	}

	@Override
	public void onControlsShown()
	{
		this.mouseFragment.hideTools();
	}

	@Override
	public void onControlsHidden()
	{
		this.mouseFragment.showTools();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		getHandler().removeCallbacks(this.hideGuideTask);
	}

	@Override
	public void onClick(View view)
	{
		if ((view instanceof KeyTarget))
		{
			int i = ((KeyTarget) view).getKeyCode();
			// Key codes of 0 or less are not reported.
			if (i > 0)
				reportEvent(new MsgKeyEvent(i));
			// Key code 135 is still reported, but it also closes an open drawer.
			if ((i == 135) && (drawer.isDrawerOpen(Gravity.END)))
				drawer.closeDrawer(Gravity.END);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// prefs is null until onCreateView has run. commit writes synchronously on this thread.
		if (prefs != null)
			prefs.edit().putBoolean("drawer_opened", this.drawer.isDrawerOpen(Gravity.END)).commit();
	}
}

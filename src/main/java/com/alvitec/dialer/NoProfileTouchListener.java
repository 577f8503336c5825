/*
 * Touch handler that consumes only the finger-up event, and only while the no-profile setting is
 * false; all other events pass through.
 */
package com.alvitec.dialer;

import android.view.MotionEvent;
import android.view.View;

final class NoProfileTouchListener implements View.OnTouchListener {
	final Main mainActivity;

	NoProfileTouchListener(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final boolean onTouch(View arg0, MotionEvent arg1) {
		return arg1.getAction() == MotionEvent.ACTION_UP && !DialerSettings.isNoProfile(mainActivity);
	}
}

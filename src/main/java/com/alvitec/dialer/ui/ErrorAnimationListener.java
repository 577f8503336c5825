/*
 * Attached by hideErrorPanel to the fade-out animation: when the fade ends it sets the error panel
 * GONE and clears its text, so a later showErrorPanel can slide it in again.
 */
package com.alvitec.dialer.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ErrorAnimationListener implements AnimationListener
{
	final DialerFragment fragment;

	ErrorAnimationListener(final DialerFragment fragmentIn)
	{
		fragment = fragmentIn;
	}

	@Override
	public final void onAnimationEnd(final Animation animation)
	{
		fragment.errorLayout.setVisibility(View.GONE);
		fragment.errorText.setText("");
	}

	@Override
	public final void onAnimationRepeat(final Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(final Animation animation)
	{
	}
}

package com.alvitec.dialer.ui;

/**
 * Cycles footer messages every ten seconds, wrapping to the first after the last.
 */
final class FooterRotator implements Runnable
{
	final DialerFragment fragment;

	FooterRotator(final DialerFragment fragmentIn)
	{
		fragment = fragmentIn;
	}

	@Override
	public final void run()
	{
		// The index is checked before use because a new, shorter message list may have been loaded
		// since the last run.
		if(fragment.footerIndex >= fragment.footerMessages.length)
		{
			fragment.footerIndex = 0; // reset to the first value
		}

		fragment.footerText.setText(fragment.footerMessages[fragment.footerIndex]);
		fragment.footerText.setSelected(true);
		fragment.footerIndex++;

		// register for next index in 10secs
		fragment.uiHandler.postDelayed(this, 10 * 1000);
	}
}

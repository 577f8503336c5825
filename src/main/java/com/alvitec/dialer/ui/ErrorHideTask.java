/*
 * Runnable that StateHandler posts five seconds after a registered-state message to hide the
 * fragment's error panel.
 */
package com.alvitec.dialer.ui;

final class ErrorHideTask implements Runnable
{
	final StateHandler handler;

	ErrorHideTask(final StateHandler handlerIn)
	{
		handler = handlerIn;
	}
	@Override
	public final void run()
	{
		handler.fragment.hideErrorPanel();
	}
}

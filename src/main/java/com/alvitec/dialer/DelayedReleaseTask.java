/*
 * Waits five seconds off the caller's thread, then stops the controller's listeners; any exception
 * is swallowed.
 */
package com.alvitec.dialer;

final class DelayedReleaseTask implements Runnable {
	final CallController cc;
	DelayedReleaseTask(CallController cc) {
		this.cc = cc;
	}
	
	@Override
	public final void run() {
		try {
			Thread.sleep(5000);
			cc.stopListeners();

        } catch (Exception e) {}
	}
}

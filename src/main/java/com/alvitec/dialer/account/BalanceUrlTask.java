/*
 * Timer task that asks the native library for the balance URL, counting each request in the
 * manager and cancelling the manager's timers after the second.
 */
package com.alvitec.dialer.account;

import com.alvitec.dialer.ckslib.CksNativeLibrary;

import java.util.TimerTask;

// URL TASK
final class BalanceUrlTask extends TimerTask {
	
	BalanceUrlTask(BalanceManager manager) {
		this.manager = manager;
	}
	final BalanceManager manager;

	@Override
	public final void run() {
		CksNativeLibrary.getInstance().RequestBalanceUrl();
		manager.fetchCount++;
		manager.log("Fetching Balance From URL..");

		// stop after two attempts
		if (manager.fetchCount >= 2 && manager.urlTimer != null) {
			manager.cancelTimers();
		}
	}
}

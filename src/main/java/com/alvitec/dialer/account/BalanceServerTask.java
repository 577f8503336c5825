/*
 * Timer task that asks the native library to contact the balance server, counting each call in the
 * manager and cancelling the manager's timers after the second.
 */
package com.alvitec.dialer.account;

import com.alvitec.dialer.ckslib.CksNativeLibrary;

import java.util.TimerTask;

final class BalanceServerTask extends TimerTask {

	BalanceServerTask(BalanceManager manager) {
		this.manager = manager;
	}
	final BalanceManager manager;

	@Override
	public final void run() {
		CksNativeLibrary.getInstance().ConnectBalanceServer();
		manager.fetchCount++;
		manager.log("Fetching Balance From BALANCE SERVER..");

		// stop after two attempts
		if (manager.fetchCount >= 2 && manager.serverTimer != null) {
			manager.cancelTimers();
		}
	}
}

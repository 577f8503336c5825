/*
 * Marks the owner to clear its cached opcode and auth time, waits two seconds, then calls connect;
 * an interrupt during the wait ends it without connecting.
 */
package com.alvitec.dialer.account;

// POSTPONE AUTHENTICATION
final class DelayedConnectTask implements Runnable {

	DelayedConnectTask(AuthenticationManager a) {
		owner = a;
	}

	@Override
	public final void run() {
		// Any exception, including the InterruptedException from scheduleConnect cancelling this
		// thread, is caught and ignored.
		try {
			owner.clearOnConnect = true;
			Thread.sleep(2000);
			owner.connect();
		} catch (Exception e) {

		}
	}

	final AuthenticationManager owner;
}

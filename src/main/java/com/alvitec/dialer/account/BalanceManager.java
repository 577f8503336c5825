/*
 * Polls the native library for balance information every two seconds, either through a balance
 * server or by requesting a balance URL, chosen by a stored preference. Both timer tasks count
 * attempts in fetchCount and stop polling after the second. A URL reply that is all ASCII is saved
 * and handed to BalanceUrlFetcher for an HTTP fetch; any other reply restarts URL polling. The
 * synchronized methods share the timer fields and fetchCount with the tasks.
 */
package com.alvitec.dialer.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.ckslib.BalanceListener;

import java.util.Timer;
import java.util.TimerTask;

// SERVER FETCHING
public final class BalanceManager implements BalanceListener {

	@Override
	public final void onBalanceURLRequestTimeout() {

	}

	private boolean debug = false;

	public final void log(String info) {
		if (debug)
			Log.d("BalanceManagerNew", info);
	}

	/**
	 * Cancelling first means calling startPolling twice still leaves only one timer running, with
	 * the counter back at zero.
	 */
	public final synchronized void startPolling() {

		// be safe
		cancelTimers();

		// check settings
		boolean useBalanceServer = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext)
				.getBoolean(DialerSettings.useBalanceServerPref, DialerSettings.verbose);
		log("Using Balance Server: " + useBalanceServer);

		if (useBalanceServer) {
			TimerTask timerTask = new BalanceServerTask(this);
			serverTimer = new Timer();
			// Delay 0 sends the first request at once, then every 2000 ms until a task cancels the
			// timer.
			serverTimer.scheduleAtFixedRate(timerTask, 0, 2000);
		} else {
			TimerTask urlTask = new BalanceUrlTask(this);
			// and schedule it
			urlTimer = new Timer();
			urlTimer.scheduleAtFixedRate(urlTask, 0, 2000);
		}
	}

	@Override
	public final synchronized void onBalanceUrlResponse(String response) {
		// cancel pending
		cancelTimers();

		// \A and \z anchor the whole string, so a single non-ASCII character sends it back to
		// polling, while an empty reply passes.
		if (response.matches("\\A\\p{ASCII}*\\z")) {
			log("Balance URL: " + response);
			// save this url in sharedpreferences
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
					CallEventReceiver.appContext).edit();
			edit.putString(DialerSettings.dialerBalanceUrlPref, response);
			edit.commit();
			(new BalanceUrlFetcher(this)).start();
		} else {
			TimerTask timerTask = new BalanceUrlTask(this);
			urlTimer = new Timer();
			urlTimer.scheduleAtFixedRate(timerTask, 0, 2000);
		}
	}

	public final synchronized void cancelTimers() {
		// reset fetch count
		fetchCount = 0;

		// get rid of pending timertask
		if (urlTimer != null) {
			urlTimer.cancel();
			urlTimer.purge();
			urlTimer = null;
		}
		if (serverTimer != null) {
			serverTimer.cancel();
			serverTimer.purge();
			serverTimer = null;
		}
	}

	Timer urlTimer;
	Timer serverTimer;

	int fetchCount = 0;
}

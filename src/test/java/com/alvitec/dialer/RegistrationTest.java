/*
 * Exercises registration through Main's call engine in a Robolectric app. A lifecycle callback
 * attaches a TextWatcher to the dialerState line of each resumed activity, so states records every
 * text the line shows. await() and connects() read that list, where each Getting Ready... marks
 * one connect attempt. System properties choose the operator name, IVR and footer that
 * registration returns. Connectivity broadcasts, calls on CallController.library and dialled
 * hot-key codes drive the cases, and tearDown clears the properties and stops the app.
 */
package com.alvitec.dialer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration through the engine stand-in: states, operator settings, retries. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * Opaque red, the colour the state line's text must have while an error shows.
	 */
	private static final int RED = 0xffff0000;
	/** Every text the dialer's state line shows, in order. */
	private final List<String> states = new ArrayList<>();

	@After
	public void tearDown() {
		System.clearProperty("dialer.name");
		System.clearProperty("dialer.ivr");
		System.clearProperty("dialer.footer");
		AppHost.stop();
	}

	private Main launch(String name) throws Exception {
		if (name != null) {
			System.setProperty("dialer.name", name);
		}
		// Registered before the launch so that the first resumed Main is watched from its very
		// first state text.
		AppHost.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { watch(a); }
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		return AppHost.launch();
	}

	private void watch(Activity a) {
		TextView v = a.findViewById(R.id.dialerState);
		if (v == null) {
			// The state view may not exist yet at resume, so the check is retried every 10 ms on
			// the main looper until it does.
			new Handler(Looper.getMainLooper()).postDelayed(() -> watch(a), 10);
			return;
		}
		v.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) { states.add(s.toString()); }
		});
	}

	/** Runs the app until the state line shows text, waiting a bounded time for background threads. */
	private void await(String text) throws InterruptedException {
		// the line may still show text from before what was just done
		Thread.sleep(200);
		AppHost.run(200);
		// The wait is bounded; the assertion after it reports the last state if the text never
		// came. At least one state must already be recorded, since an empty list would throw here.
		AppHost.runUntil(() -> states.get(states.size() - 1).equals(text));
		assertEquals(text, states.get(states.size() - 1));
	}

	private static String shown() {
		return String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private int connects() {
		// Each connect attempt shows Getting Ready... first, so its count is the number of
		// attempts.
		return Collections.frequency(states, "Getting Ready...");
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHost.app());
	}

	private static void connectivity(boolean lost) throws InterruptedException {
		// noConnectivity true reports the network as gone; false reports it back.
		AppHost.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("noConnectivity", lost));
		AppHost.run(1500);
	}

	private static void assertError(Main main, String state, String error) {
		assertEquals(state, AppHost.text(main, R.id.dialerState));
		assertEquals(RED, ((TextView) main.findViewById(R.id.dialerState)).getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.errorLayout).getVisibility());
		assertEquals(error, AppHost.text(main, R.id.dialerError));
	}

	@Test
	public void newSettingsRegisterShowTheNameAndRotateTheFooter() throws Exception {
		System.setProperty("dialer.ivr", "5550199");
		System.setProperty("dialer.footer", "one|two");
		AppHost.saveProfile();
		Main main = launch("Acme");
		// A fresh start passes through exactly these three states, in this order.
		assertEquals(asList("Getting Ready...", "Registering...", "Registered"), states);
		assertEquals("Acme", AppHost.text(main, R.id.dialerName));
		assertEquals("one", AppHost.text(main, R.id.dialerFooter));
		// The footer one|two is split on the bar; each 10 seconds shows the next part, and the
		// second part wraps back to the first.
		AppHost.run(10000);
		assertEquals("two", AppHost.text(main, R.id.dialerFooter));
		AppHost.run(10000);
		assertEquals("one", AppHost.text(main, R.id.dialerFooter));
		SharedPreferences p = prefs();
		// Registration stores the returned name, IVR and footer along with a nonzero auth time and
		// both server values; the product makes either server value being 0 fail the check.
		assertEquals(asList("Acme", "5550199", "one|two"),
				asList(p.getString("dialername", ""), p.getString("dialerivr", ""), p.getString("dialerfooter", "")));
		assertNotEquals(0, p.getLong("authtime", 0));
		assertNotEquals(0, p.getLong("server1", 0) * p.getLong("server2", 0));
	}

	@Test
	public void aSecondStartUsesTheCachedSettings() throws Exception {
		AppHost.saveProfile();
		launch("Acme");
		long authTime = prefs().getLong("authtime", 0);
		AppHost.stop();
		Main main = launch("Beta");
		assertEquals("Registered", AppHost.text(main, R.id.dialerState));
		assertEquals("Acme", AppHost.text(main, R.id.dialerName));
		// The second launch asks for Beta but still shows Acme with the same auth time, so the
		// cached settings are used without a new authentication.
		assertEquals(authTime, prefs().getLong("authtime", 0));
	}

	@Test
	public void anEmptyPasswordShowsTheAuthenticationError() throws Exception {
		AppHost.saveProfile();
		// An empty stored password must give the red Error state with the credentials message.
		prefs().edit().putString("password", "").commit();
		Main main = launch(null);
		assertError(main, "Error", "Invalid username or password");
	}

	@Test
	public void aTimeoutRetriesWithFreshSettingsAndReAuthenticateReconnects() throws Exception {
		AppHost.saveProfile();
		Main main = launch("Acme");
		// Changed before the timeout so the retry's fresh settings can be told apart from the
		// cached ones.
		System.setProperty("dialer.name", "Beta");
		CallController.library.AuthenticationTimeout();
		AppHost.run(1500);
		assertError(main, "Unregistered", "Authentication Failed. Retrying..");
		await("Registered");
		assertEquals("Beta", AppHost.text(main, R.id.dialerName));
		assertEquals(View.GONE, main.findViewById(R.id.errorLayout).getVisibility());
		CallController.library.ReAuthenticate();
		Thread.sleep(3000);
		await("Registered");
		// Three attempts: the launch, the retry after the timeout, and the reconnect after
		// ReAuthenticate.
		assertEquals(3, connects());
	}

	@Test
	public void aConnectCancelsThePendingRetry() throws Exception {
		AppHost.saveProfile();
		launch(null);
		CallController.library.AuthenticationTimeout();
		// A connectivity-back broadcast during the pending retry connects at once; the later wait
		// shows that the retry never adds a third attempt.
		connectivity(false);
		Thread.sleep(3000);
		AppHost.run(1500);
		assertEquals(2, connects());
	}

	@Test
	public void aLostConnectionUnregistersRetriesAndRegistersWhenBack() throws Exception {
		AppHost.saveProfile();
		Main main = launch(null);
		connectivity(true);
		assertError(main, "Unregistered", "No Internet Connection");
		// After the connection is lost a retry runs but stays Unregistered; the count stays at two
		// until connectivity returns and registration succeeds.
		AppHost.runUntil(() -> connects() >= 2);
		await("Unregistered");
		assertEquals(2, connects());
		connectivity(false);
		assertEquals("Registered", AppHost.text(main, R.id.dialerState));
	}

	@Test
	public void theHotKeyShowsTheStoredServerAddresses() throws Exception {
		AppHost.saveProfile();
		Main main = launch(null);
		// The hot key must be dialled and confirmed before *#03# shows the server addresses.
		AppHost.press(main, "*#000777#D");
		AppHost.run(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		AppHost.press(main, "*#03#D");
		AppHost.runUntil(() -> shown().startsWith("Auth"));
		assertEquals("Auth Ip 1 : 127.0.0.1\nAuth Ip 2 : 127.0.0.1\nVpn Ip : 127.0.0.1:5061\n"
				+ "Balance Ip : 127.0.0.1:5062", shown());
	}

	@Test
	public void moreReconnectTakesFreshSettingsAndReturnsToTheDialer() throws Exception {
		AppHost.saveProfile();
		Main main = launch("Acme");
		main.getTabHost().setCurrentTab(1);
		AppHost.run(100);
		System.setProperty("dialer.name", "Beta");
		main.findViewById(R.id.more_reconnect).performClick();
		AppHost.run(1500);
		// The More view is gone, so the reconnect also left the More tab.
		assertNull(main.findViewById(R.id.more_reconnect));
		assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
		assertEquals("Registered", AppHost.text(main, R.id.dialerState));
		assertEquals("Beta", AppHost.text(main, R.id.dialerName));
	}
}

/*
 * Tests the Settings and More screens of Main and the service codes dialled on the Dialer. AppHost
 * helpers tap views, tabs and the back key, then run the app briefly. Results are read from the
 * default shared preferences, the latest alert or toast, and the intents the app started. Tests
 * without a saved profile start on Settings; the others save one first, so the Dialer opens.
 * tearDown stops the app so each test launches a new Main.
 */
package com.alvitec.dialer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The launched activity, set by each test before any helper uses it.
	 */
	private Main main;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHost.app());
	}

	private void click(int id) throws Exception {
		main.findViewById(id).performClick();
		// Runs the app 100 ms so the click's posted work, such as a dialog or a tab change, has
		// taken effect.
		AppHost.run(100);
	}

	private void set(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	private String tab() {
		return main.getTabHost().getCurrentTabTag();
	}

	private void tab(int index) throws Exception {
		AppHost.tapTab(main, index);
		AppHost.run(100);
	}

	private boolean moreShown() {
		Fragment more = main.getSupportFragmentManager().findFragmentByTag("More");
		// More counts as shown only while its fragment exists and is added to the activity.
		return more != null && more.isAdded();
	}

	private void back() throws Exception {
		main.onBackPressed();
		AppHost.run(100);
	}

	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(alert()).getMessage().toString();
	}

	private void press(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		AppHost.run(100);
	}

	private static String started() {
		// Takes the next started intent off the queue, so each call reads a newer one.
		Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	private void dial(String code) throws Exception {
		AppHost.press(main, code + "D");
		AppHost.run(100);
		// A dialled service code must leave the number field empty.
		assertEquals("", AppHost.text(main, R.id.EditTextPhoneNumber));
	}

	@Test
	public void saveChecksEachFieldThenStoresTheProfileAndConnects() throws Exception {
		main = AppHost.launch();
		// Pairs of input and expected alert. The first three inputs go to the opcode field and the
		// last to username, so each save fails on the next empty or bad field in the order opcode,
		// username, password.
		String[] steps = { "", "Please enter Opcode", "12a", "Opcode must be numeric", "12", "Please enter Username",
				"alice", "Please enter Password" };
		for (int i = 0; i < steps.length; i += 2) {
			set(i < 6 ? R.id.opcode : R.id.username, steps[i]);
			click(R.id.save);
			assertEquals(steps[i + 1], message());
		}
		set(R.id.password, "pw");
		click(R.id.save);
		assertEquals("Settings Updated", ShadowToast.getTextOfLatestToast());
		assertEquals(12, prefs().getInt("opcode", 0));
		assertEquals("alice pw", prefs().getString("username", "") + " " + prefs().getString("password", ""));
		// With no phone entered, a nine-digit number is stored as phoneno.
		assertTrue(prefs().getString("phoneno", "").matches("[0-9]{9}"));
		AppHost.runUntil(() -> AppHost.text(main, R.id.dialerState).equals("Registered"));
		assertEquals("Registered", AppHost.text(main, R.id.dialerState));
		tab(0);
		assertEquals("History", tab());
	}

	@Test
	public void phoneFallsBackToANumericUsernameAndAnUnchangedSaveOnlyReturns() throws Exception {
		AppHost.saveProfile();
		main = AppHost.launch();
		tab(1);
		set(R.id.username, "5550222");
		set(R.id.phone, "");
		click(R.id.save);
		// A numeric username is copied to phoneno when the phone field is empty; a typed phone
		// takes its place on the next save.
		assertEquals("5550222", prefs().getString("phoneno", ""));
		CallController controller = CallEventReceiver.callManager;
		tab(1);
		set(R.id.phone, "777");
		click(R.id.save);
		assertEquals("777", prefs().getString("phoneno", ""));
		// Changing the phone must replace CallEventReceiver's CallController, and the same line
		// updates controller to the new one.
		assertNotSame(controller, controller = CallEventReceiver.callManager);
		int toasts = ShadowToast.shownToastCount();
		tab(1);
		// A save with nothing changed only returns to the Dialer: it shows no toast and keeps the
		// same controller.
		click(R.id.save);
		assertEquals("Dialer", tab());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertSame(controller, CallEventReceiver.callManager);
	}

	@Test
	public void echoCancelIsStoredAtOnceAndRequestDemoOpensTheBrowser() throws Exception {
		main = AppHost.launch();
		CheckedTextView echo = main.findViewById(R.id.echoCancel);
		for (boolean on : new boolean[] { true, false }) {
			click(R.id.echoCancel);
			assertEquals(on, echo.isChecked());
			// The default passed is the opposite of the expected value, so a missing key fails the
			// check.
			assertEquals(on, prefs().getBoolean("echooption2", !on));
		}
		click(R.id.requestDemoButton);
		assertTrue(started().startsWith(Intent.ACTION_VIEW + " http"));
	}

	@Test
	public void moreOffersVasAboutAndCheckUpdate() throws Exception {
		AppHost.saveProfile();
		main = AppHost.launch();
		tab(1);
		click(R.id.more_vas);
		assertFalse(moreShown());
		click(R.id.cancel);
		assertTrue(moreShown());
		click(R.id.more_about);
		Intent about = shadowOf(AppHost.app()).getNextStartedActivity();
		// Builds the About activity from the started intent to read its first text view.
		ViewGroup content = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(android.R.id.content);
		assertEquals("Alvitec Dialer\nVersion 1.0", ((TextView) content.getChildAt(0)).getText().toString());
		click(R.id.more_check_update);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.alvitec.dialer", started());
	}

	@Test
	public void backReturnsToTheDialerAndAsksOnceBeforeExit() throws Exception {
		AppHost.saveProfile();
		main = AppHost.launch();
		tab(1);
		assertTrue(moreShown());
		back();
		assertFalse(moreShown());
		assertEquals("Dialer", tab());
		tab(1);
		click(R.id.more_vas);
		// Back from a screen opened in More returns to More, still on Settings.
		back();
		assertTrue(moreShown());
		assertEquals("Settings", tab());
		back();
		// From History (0) and from tab 3, back goes to the Dialer.
		for (int index : new int[] { 0, 3 }) {
			tab(index);
			back();
			assertEquals("Dialer", tab());
		}
		int shown = ShadowDialog.getShownDialogs().size();
		back();
		back();
		back();
		// Three presses of back on the Dialer add exactly one dialog, so the exit confirmation is
		// shown once, not once per press.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Please confirm action", shadowOf(confirm).getTitle().toString());
		// Negative keeps the app and its service running. The positive press below stops the
		// service, clears the engine, finishes Main and kills the process.
		press(confirm, BUTTON_NEGATIVE);
		assertFalse(confirm.isShowing() || main.isFinishing());
		assertTrue(FreeDialerService.isRunning);
		back();
		press((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
		assertFalse(FreeDialerService.isRunning);
		assertNull(CallController.library);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void serviceCodesNeedTheHotKey() throws Exception {
		AppHost.saveProfile();
		main = AppHost.launch();
		// While the hot key is off, service codes only clear the field and open no alert.
		dial("*#0101#");
		dial("*#02#");
		assertNull(alert());
		String[][] steps = { { "*#000777#", "Want to Enable Hot Key?" }, { "*#02#", "Loop Back is currently disable." },
				{ "*#021#", "Want to Enable Loop Back?" }, { "*#02#", "Loop Back is currently enable." },
				{ "*#020#", "Want to Disable Loop Back?" }, { "*#02#", "Loop Back is currently disable." },
				{ "*#0101#", "Want to clear data?" }, { "*#000770#", "Want to Disable Hot Key?" } };
		// Holds the clear-data prompt, which stays unanswered while the later codes run and is
		// pressed at the end.
		AlertDialog clear = null;
		for (String[] step : steps) {
			dial(step[0]);
			assertEquals(step[1], message());
			clear = step[0].equals("*#0101#") ? alert() : clear;
			// Confirms each Want prompt except the clear-data one.
			if (step[1].startsWith("Want") && clear != alert()) {
				press(alert(), BUTTON_POSITIVE);
			}
		}
		dial("*#02#");
		// With the hot key disabled, *#02# opens nothing, so the latest alert is still the disable
		// prompt.
		assertEquals("Want to Disable Hot Key?", message());
		// Confirming the clear-data prompt removes the stored profile and the hot-key flag and
		// returns to Settings.
		press(clear, BUTTON_POSITIVE);
		assertFalse(prefs().contains("username") || prefs().contains("hot_key_enable"));
		assertEquals("Settings", tab());
	}

	private void report(String version) throws Exception {
		// Message 2 on Main's handler carries a store version string to compare with the app's
		// version.
		main.handler.sendMessage(Message.obtain(main.handler, 2, version));
		AppHost.run(100);
	}

	@Test
	public void newerStoreVersionOffersTheUpdateUntilCancelled() throws Exception {
		prefs().edit().putString("dialerversion", "0.9").putInt("cacheopcode", 7).putLong("authtime", 99).commit();
		main = AppHost.launch();
		// The launch must clear the cached opcode and auth time; with -1 as their defaults, the
		// two stored values must add to 0.
		assertEquals(0, prefs().getInt("cacheopcode", -1) + prefs().getLong("authtime", -1));
		// 1.0 is the app's own version and 0.9 is older, so neither report offers an update.
		report("1.0");
		report("0.9");
		assertNull(alert());
		report("1.2");
		assertEquals("New Update Available", shadowOf(alert()).getTitle().toString());
		press(alert(), BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.alvitec.dialer", started());
		report("1.2");
		AlertDialog offer = alert();
		// After Cancel, a newer report opens no new dialog and shows a New Version Available!
		// toast.
		press(offer, BUTTON_NEGATIVE);
		report("1.2");
		assertSame(offer, alert());
		assertEquals("New Version Available!", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Tests the History tab of Main against the CallLogDao database. Helpers insert entries with a
 * type, a duration and an age relative to now, launch the app with a saved profile, and read list
 * rows back as pipe-joined strings. Each History load shows a dialog, so every action that starts
 * a load goes through loaded(), which waits for a newer dialog to appear and close. A contacts
 * provider defined here answers both the phone picker and name lookups. AppHost.stop() runs after
 * each test.
 */
package com.alvitec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitec.dialer.calllog.CallLogDao;
import com.alvitec.dialer.calllog.CallLogEntry;
import com.component.CallState;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * Android's stock drawables for outgoing and missed calls; row() reports the resource id an
	 * icon was created from, so the ids are compared directly.
	 */
	static final int OUT = android.R.drawable.sym_call_outgoing, MISSED = android.R.drawable.sym_call_missed;
	/**
	 * One minute in milliseconds, used to give entries their ages.
	 */
	static final long MIN = 60_000;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** Picker's phone data row, and the name of any number looked up. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns one row whatever the uri or selection. The number column gets a formatted number
		 * and every other requested column gets the name, so the picker and any name lookup both
		 * see Ann-Marie.
		 */
		public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(cols);
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) row[i] = cols[i].equals(Phone.NUMBER) ? "+1 (555) 010-0000" : "Ann-Marie";
			c.addRow(row);
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Type codes used below: 1 shows the incoming icon, 2 the outgoing and 3 the missed. The date
	 * is now minus ago, so a larger ago means an older entry.
	 */
	static void log(CallLogDao dao, String name, String number, int type, long duration, long ago) {
		CallLogEntry e = new CallLogEntry();
		e.name = name; e.number = number; e.type = type; e.duration = duration;
		e.date = System.currentTimeMillis() - ago;
		dao.insert(e);
	}

	/** Launches with a saved profile and opens History, once it has loaded. */
	static Main history() throws Exception {
		// With a saved profile the launch opens the Dialer with the other tabs usable; tab 0 is
		// History.
		AppHost.saveProfile();
		Main main = AppHost.launch();
		loaded(() -> main.getTabHost().setCurrentTab(0));
		return main;
	}

	/** Does what starts a load of History and waits, bounded, for its Loading dialog to go. */
	static void loaded(Runnable action) throws InterruptedException {
		// Remembers the latest dialog so that only a dialog created by this action counts.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		// runUntil must report success: a dialog newer than the remembered one exists and is no
		// longer showing, so the load has finished.
		assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
	}

	static ListView list(Main main) {
		return (ListView) main.findViewById(R.id.log_list);
	}

	/** Name line, number line, duration, time and icon of a row. */
	static String row(Main main, int pos) {
		// Asks the adapter for a fresh row view instead of reading the ListView's children, which
		// would need a layout pass.
		View v = list(main).getAdapter().getView(pos, null, list(main));
		ImageView icon = v.findViewById(R.id.call_type_icon);
		return text(v, R.id.line1) + "|" + text(v, R.id.number) + "|" + text(v, R.id.duration) + "|" + text(v, R.id.date)
				+ "|" + shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int count(Main main) {
		return list(main).getAdapter().getCount();
	}

	static void assertSelected(Main main, int title, int indicator, boolean selected) {
		// A selected tab uses one colour for both its title and its indicator; an unselected tab
		// uses separate text and indicator colours.
		int color = main.getColor(selected ? R.color.callog_selected : R.color.callog_unselected_text);
		assertEquals(color, ((TextView) main.findViewById(title)).getCurrentTextColor());
		color = main.getColor(selected ? R.color.callog_selected : R.color.callog_unselected);
		assertEquals(color, ((ColorDrawable) main.findViewById(indicator).getBackground()).getColor());
	}

	@Test
	public void historyShowsNewestFiftyAndTheDialedAndMissedTabsFilter() throws Exception {
		CallLogDao dao = new CallLogDao(AppHost.app()).open();
		// There are 502 entries in all. The newest 500 leave out Old and the outgoing entry aged
		// 1496 minutes.
		log(dao, "Old", "5550001", 3, 0, 9000 * MIN); // beyond the newest 500: trimmed
		for (int i = 0; i < 497; i++) log(dao, "", "555" + i, 2, 1000, (1000 + i) * MIN);
		log(dao, "Dan", "5550444", 2, 0, 240 * MIN);
		log(dao, "Cat", "5550333", 1, 30000, 180 * MIN);
		log(dao, "Bob", "5550123", 2, 65000, 120 * MIN);
		log(dao, "", "5550999", 3, 0, 5 * MIN);
		dao.close();
		Main main = history();
		// Only the 50 newest entries are listed, although 500 are kept.
		assertEquals(50, count(main));
		// An empty name falls back to the number on the name line. 0 ms formats as 00:00:00 and
		// five minutes back as 5 min. ago.
		assertEquals("5550999|5550999|00:00:00|5 min. ago|" + MISSED, row(main, 0));
		// 65000 ms becomes 00:01:05, and 120 minutes becomes 2 hr. ago.
		assertEquals("Bob|5550123|00:01:05|2 hr. ago|" + OUT, row(main, 1));
		assertEquals("Cat|5550333|00:00:30|3 hr. ago|" + android.R.drawable.sym_call_incoming, row(main, 2));
		assertSelected(main, R.id.callLogTitleAll, R.id.callLogStateAll, true);

		loaded(() -> main.findViewById(R.id.dialedLog).performClick());
		assertEquals(50, count(main));
		assertEquals("Bob|5550123|00:01:05|2 hr. ago|" + OUT, row(main, 0));
		// Dan's zero-duration outgoing call is left out of Dialed, so the next row is the
		// 1000-minute entry. Its empty name shows its number 5550, 1000 ms shows as 00:00:01, and
		// 16.7 hours shows as 16 hr. ago.
		assertEquals("5550|5550|00:00:01|16 hr. ago|" + OUT, row(main, 1));
		assertSelected(main, R.id.callLogTitleDialed, R.id.callLogStateDialed, true);
		assertSelected(main, R.id.callLogTitleAll, R.id.callLogStateAll, false);

		loaded(() -> main.findViewById(R.id.missedLog).performClick());
		// Only the 5-minute missed entry remains, because the older missed one was trimmed.
		assertEquals(1, count(main));
		assertSelected(main, R.id.callLogTitleMissed, R.id.callLogStateMissed, true);
		assertSelected(main, R.id.callLogTitleDialed, R.id.callLogStateDialed, false);
	}

	@Test
	public void aTappedRowOpensTheDialerWithItsNumberAndName() throws Exception {
		CallLogDao dao = new CallLogDao(AppHost.app()).open();
		log(dao, "Bob", "5550123", 2, 65000, 2 * MIN);
		log(dao, "", "5550999", 3, 0, MIN);
		dao.close();
		Main main = history();
		// The empty-name missed entry is newest, at row 0, and Bob is at row 1. A tap leaves the
		// Dialer showing, so History is reopened before the next tap.
		for (String[] tap : new String[][] { { "", "5550999" }, { "Bob", "5550123" } }) {
			if (!main.getTabHost().getCurrentTabTag().equals("History")) loaded(() -> main.getTabHost().setCurrentTab(0));
			shadowOf(list(main)).performItemClick(tap[0].isEmpty() ? 0 : 1);
			AppHost.run(500);
			assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
			// An empty name leaves the contact line empty, while the number still fills the phone
			// field.
			assertEquals(tap[0], AppHost.text(main, R.id.dialerContact));
			assertEquals(tap[1], AppHost.text(main, R.id.EditTextPhoneNumber));
		}
	}

	@Test
	public void theClearItemsDeleteTheirEntriesAndShowAll() throws Exception {
		CallLogDao dao = new CallLogDao(AppHost.app()).open();
		log(dao, "Out", "5550001", 2, 1000, MIN);
		log(dao, "Short", "5550002", 2, 0, 2 * MIN);
		log(dao, "In", "5550003", 1, 1000, 3 * MIN);
		log(dao, "Miss", "5550004", 3, 0, 4 * MIN);
		dao.close();
		Main main = history();
		loaded(() -> main.findViewById(R.id.missedLog).performClick());
		// onCreatePanelMenu is called by hand on a RoboMenu because no real options panel opens in
		// the test.
		Menu menu = new RoboMenu(main); // the options menu, as the system makes it
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		String titles = "";
		for (int i = 0; i < menu.size(); i++) titles += menu.getItem(i).getTitle() + ",";
		assertEquals("Clear All,Clear Dialed,Clear Received,Clear Missed,", titles);
		String[] left = { "", "Short", "Out Short", "Out Short In" }; // after each item, Missed first
		// Items are chosen from Clear Missed down to Clear All. Each one also switches back to the
		// All tab, and names are read newest first. Short, an outgoing call of zero duration,
		// survives Clear Dialed and goes only with Clear All.
		for (int n = 3; n >= 0; n--) {
			MenuItem item = menu.getItem(n);
			String names = left[n];
			loaded(() -> assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)));
			assertSelected(main, R.id.callLogTitleAll, R.id.callLogStateAll, true);
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < count(main); i++) shown.append(i > 0 ? " " : "").append(row(main, i).split("\\|")[0]);
			assertEquals(names, shown.toString());
		}
	}

	@Test
	public void contactsPickerCallsThePickedNumberAndACancelReturnsToTheDialer() throws Exception {
		// Registers the provider under the contacts authority so the picked uri and name lookups
		// resolve through it.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		AppHost.saveProfile();
		Main main = AppHost.launch();
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			// Tab 3 starts the phone picker for result with request code 88 and shows Opening
			// Contact... until the result returns.
			main.getTabHost().setCurrentTab(3);
			AppHost.run(500);
			Dialog opening = ShadowDialog.getLatestDialog();
			assertEquals("Opening Contact...", shadowOf((ProgressDialog) opening).getMessage());
			assertTrue(opening.isShowing());
			IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(88, pick.requestCode);
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			assertEquals(Phone.CONTENT_TYPE, pick.intent.getType());
			// A cancelled pick comes back with no data; an accepted one carries a phone uri whose
			// row id the provider ignores.
			shadowOf(main).receiveResult(pick.intent, result, result == Activity.RESULT_OK
					? new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")) : null);
			AppHost.run(500);
			assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
			assertFalse(opening.isShowing());
			// A cancel must return to the Dialer without placing a call.
			if (result == Activity.RESULT_CANCELED) assertNull(CallController.currentCall);
		}
		// The picked +1 (555) 010-0000 is dialled as the digits 15550100000, the call reaches
		// ECallEstablished and the in-call screen starts.
		assertTrue(AppHost.runUntil(() -> CallController.state == CallState.ECallEstablished));
		assertEquals("15550100000", CallController.currentCall.number);
		assertEquals(IncallActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Ann-Marie", AppHost.text(main, R.id.dialerContact));
		assertEquals("15550100000", AppHost.text(main, R.id.EditTextPhoneNumber));

		CallController.hangUp(); // as the in-call screen's end button does
		// Once the call has ended, the History reload shows one entry for it with the looked-up
		// name and a 00:00:00 duration.
		assertTrue(AppHost.runUntil(() -> !CallController.inCall));
		loaded(() -> main.getTabHost().setCurrentTab(0));
		assertEquals(1, count(main));
		assertTrue(row(main, 0).startsWith("Ann-Marie|15550100000|00:00:00|"));
	}
}

/*
 * Drives the demo request form in a Robolectric activity. Each test fills or taps EditText fields
 * through small helpers, then runs the main looper so posted work finishes, then reads field
 * errors, dialog text and the "Request" log tag. Validation and the outgoing request are checked
 * through the Save button. Server replies are fed straight into a RegistrationTask's onPreExecute
 * and onPostExecute, so status handling is tested without a server. The form field is rebuilt
 * before every test, so no text or dialog carries over.
 */
package com.alvitec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The demo request form: country codes, the checks, the request and the server's replies. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	/**
	 * Created anew by open() before each test; its progressDialog field is read directly.
	 */
	private DemoActivity form;

	@Before
	public void open() {
		// setup() takes the activity through create, start and resume, so its views and spinner
		// adapter exist before a test touches them.
		form = Robolectric.buildActivity(DemoActivity.class, new Intent(AppHost.app(), DemoActivity.class)).setup().get();
	}

	@Test
	public void countrySpinnerWritesThePhoneCodeAndThePlaceholderClearsIt() {
		Spinner spinner = form.findViewById(R.id.demoCountry);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> countries = (ArrayAdapter<String>) spinner.getAdapter();
		// The list begins with a placeholder at position 0, then Afghanistan, and ends with
		// Zimbabwe.
		assertEquals("Select a country", countries.getItem(0));
		assertEquals("Afghanistan", countries.getItem(1));
		assertEquals("Zimbabwe", countries.getItem(countries.getCount() - 1));
		spinner.setSelection(countries.getPosition("Canada"));
		// The selection listener runs through the main looper, so the looper must be idled before
		// the mobile field is read; Canada is expected to write the code 1.
		idle();
		assertEquals("1", text(R.id.demoMobile));
		// Returning to the placeholder at 0 must empty the mobile field again.
		spinner.setSelection(0);
		idle();
		assertEquals("", text(R.id.demoMobile));
	}

	@Test
	public void checksStopAtTheFirstInvalidFieldAndSendNothing() {
		// With every field empty only the name gets an error, so the checks stop at the first
		// failure instead of marking every field.
		click(R.id.demoSave); // nothing typed, no field focused
		assertEquals("Invalid name", error(R.id.demoName));
		assertNull(error(R.id.demoEmail));
		// Each row is a field id, a bad value and the error expected on that field alone; for
		// example an octet of 256 fails the IP check and the letter in 50a fails the port check.
		Object[][] cases = {
			{ R.id.demoName, "123", "Invalid name" },
			{ R.id.demoEmail, "john@acme", "Invalid email format" },
			{ R.id.demoPass, "  ", "Password length cannot be zero" },
			{ R.id.demoMobile, "123-4567", "Invalid phone number" },
			{ R.id.demoBrand, "2024", "Invalid brand name" },
			{ R.id.demoSwitchIp, "256.1.1.1", "Invalid ip address" },
			{ R.id.demoSwitchPort, "50a", "Invalid ip port" } };
		int[] checked = { R.id.demoName, R.id.demoEmail, R.id.demoPass, R.id.demoMobile, R.id.demoBrand,
				R.id.demoSwitchIp, R.id.demoSwitchPort };
		for (Object[] c : cases) {
			// Refills every field with valid values so the one bad value is the only possible
			// failure.
			fillValid();
			type((Integer) c[0], (String) c[1]);
			click(R.id.demoSave);
			for (int id : checked) {
				// Every field except the one holding the bad value must have no error; the bad
				// value is the assertion message if this fails.
				assertEquals(c[1].toString(), id == (Integer) c[0] ? c[2] : null, error(id));
			}
		}
		// No progress dialog and no Request log entry show that none of the invalid attempts
		// reached the sending step.
		assertNull(form.progressDialog);
		assertTrue(ShadowLog.getLogsForTag("Request").isEmpty());
	}

	@Test
	public void validFormSendsTheFieldsInOrderAndAnUnreachableServerShowsServerError() throws Exception {
		fillValid();
		form.findViewById(R.id.demoSave).performClick(); // no idling: the reply may come at once
		ProgressDialog progress = form.progressDialog;
		assertTrue(progress.isShowing());
		assertEquals("Requesting Demo...", shadowOf(progress).getMessage());
		// Polls up to 300 times at 100 ms, about 30 seconds, until a newer alert replaces the
		// progress dialog as the latest one. The request runs off the main thread, so sleeping and
		// idling alternate.
		for (int i = 0; i < 300 && ShadowAlertDialog.getLatestAlertDialog() == progress; i++) {
			Thread.sleep(100);
			idle();
		}
		// With no server reachable, the task is expected to show Error/Server Error and dismiss
		// the progress dialog.
		assertEquals("Error/Server Error", shown());
		assertFalse(progress.isShowing());
		// The logged JSON keeps the fields in form order and URL-encodes values such as the
		// leading plus of the phone and the balance URL. It also sets ivr and request_imei to 0,
		// leaves footer empty and adds an agent string.
		assertEquals("{\"userdetails\":{\"username\":\"John Doe\",\"email\":\"john@acme.com\","
				+ "\"phone_number\":\"%2B15551234\",\"skype_id\":\"jd\"},\"demodetails\":{\"dialer_name\":\"Acme\","
				+ "\"sip_ip\":\"10.0.0.1\",\"sip_port\":\"5060\",\"balance_url\":\"http%3A%2F%2Fb.acme.com%2Fbal%3Fu%3D1\","
				+ "\"ivr\":\"0\",\"test_pin\":\"77\",\"request_imei\":\"0\","
				+ "\"agent\":\"Alvitec Dialer 1.0 - Android 15\",\"footer\":\"\"}}",
				ShadowLog.getLogsForTag("Request").get(0).msg);
		// The log leaves the password and test pass out; the request itself still carries them.
		JSONObject sent = DemoActivity.buildRequestJson("", "", "pw", "", "", "", "", "", "", "", "", "tp", "", "");
		// buildRequestJson takes the fields by position; only the 3rd argument (password) and the
		// 12th (test pass) are set here, to check where each lands.
		assertEquals("pw/tp", sent.getJSONObject("userdetails").get("password") + "/" + sent.getJSONObject("demodetails").get("test_pass"));
	}

	@Test
	public void serverRepliesMarkFieldsOrAlertAndSuccessOkClosesTheForm() {
		// Status 3 is a plain failure: its message appears under a Failed title.
		reply("{\"status\":3,\"message\":\"Busy\"}");
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed/Busy", shown());
		// Status codes 8 and 11 put the message on the email field, and 9 and 12 put it on the
		// switch IP field, as error text rather than an alert.
		int[][] fields = { { 8, R.id.demoEmail }, { 11, R.id.demoEmail }, { 9, R.id.demoSwitchIp }, { 12, R.id.demoSwitchIp } };
		for (int[] f : fields) {
			reply("{\"status\":" + f[0] + ",\"message\":\"m" + f[0] + "\"}");
			assertEquals("m" + f[0], error(f[1]));
		}
		// Each reply runs onPreExecute again. The earlier Failed alert must have been dismissed
		// along the way, and no progress dialog may be left showing.
		assertFalse(failed.isShowing());
		assertFalse(form.progressDialog != null && form.progressDialog.isShowing());

		// Status 0 is success; the form finishes only after the alert's positive button is
		// pressed.
		reply("{\"status\":0,\"message\":\"Demo sent\"}");
		assertEquals("Success/Demo sent", shown());
		assertFalse(form.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void cancelClosesTheForm() {
		click(R.id.demoCancel);
		assertTrue(form.isFinishing());
	}

	/** Hands the task a server reply as it would receive it after starting. */
	private void reply(String json) {
		// A new task for every reply, bound to the current form, so nothing from an earlier reply
		// carries into the next.
		RegistrationTask task = new RegistrationTask(form);
		task.onPreExecute();
		task.onPostExecute(json);
		idle();
	}

	private void fillValid() {
		type(R.id.demoName, "John Doe");
		type(R.id.demoEmail, "john@acme.com");
		type(R.id.demoPass, "pw");
		type(R.id.demoMobile, "+15551234");
		type(R.id.demoSkype, "jd");
		type(R.id.demoBrand, "Acme");
		type(R.id.demoSwitchIp, "10.0.0.1");
		type(R.id.demoSwitchPort, "5060");
		type(R.id.demoBalance, "http://b.acme.com/bal?u=1");
		type(R.id.demoTestPin, "77");
		type(R.id.demoTestPass, "tp");
	}

	private void type(int id, String value) {
		EditText field = form.findViewById(id);
		// Focus moves to the field before its text is set, as it would when a user types.
		field.requestFocus();
		field.setText(value);
	}

	private String text(int id) {
		return ((EditText) form.findViewById(id)).getText().toString();
	}

	private String error(int id) {
		CharSequence error = ((EditText) form.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	private String shown() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return alert.getTitle() + "/" + alert.getMessage();
	}

	private void click(int id) {
		form.findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper so posted UI updates and listeners take effect
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

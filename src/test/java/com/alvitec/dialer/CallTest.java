/*
 * Drives whole calls through the app under Robolectric. Each test launches Main with a saved
 * profile and presses dialer keys. It then waits in real time for the engine's threads to report
 * call states, and brings up the in-call screen by hand from the last started intent. The tests
 * cover dialed and incoming calls, the contact lookup, the notification and the call log. They
 * also cover the in-call buttons and keys, the microphone-to-track audio path with muting and
 * cellular calls, and the IVR shortcut. tearDown removes the audio hooks and the IVR property and
 * stops the dialer before the next test.
 */
package com.alvitec.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.alvitec.dialer.audio.AudioRecorder;
import com.alvitec.dialer.calllog.*;
import com.component.CallState;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
	private Main main;
	private ActivityController<IncallActivity> incall;
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Once registered, collects the bytes written to audio tracks, so a test can measure what the
	 * app plays.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> played.write(data, 0, data.length);

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(ear);
		ShadowAudioRecord.clearSource();
		System.clearProperty("dialer.ivr");
		AppHost.stop();
	}

	/** Knows Bob at 5550100. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers any contacts query with the requested columns. It returns one row only when the
		 * last path segment is 5550100, so that number resolves to a name and every other number
		 * to none.
		 */
		public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			if (uri.getLastPathSegment().equals("5550100")) cursor.addRow(new Object[] { "Bob" });
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	void launch() throws Exception {
		AppHost.saveProfile();
		main = AppHost.launch();
	}

	/** Waits in real time, the clock standing, for the app's threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 500 tries, about 10 s, without advancing the Robolectric
		// clock, then fails if the condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the engine has reported a state and the app's handling of it has ended. */
	static void handled(BooleanSupplier state) throws InterruptedException {
		waitFor(state);
		// Taking and releasing the callManager lock blocks until the thread holding it has
		// finished, so the checks that follow see the state's full effects.
		synchronized (CallEventReceiver.callManager) {
			// the state's handling has ended
		}
	}

	/** Once the engine reports a state, brings the in-call screen last started to the front, as the system would. */
	IncallActivity screen(BooleanSupplier state) throws InterruptedException {
		handled(state);
		Intent intent = null;
		// Drains the queue of started activities and keeps only the last intent, which must target
		// IncallActivity.
		for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null;) intent = next;
		assertEquals(IncallActivity.class.getName(), intent.getComponent().getClassName());
		// Only the first call builds the activity from the intent. Later calls just pause and
		// resume the same controller, so the activity is not rebuilt and a newer intent is not
		// delivered to it.
		incall = incall == null ? Robolectric.buildActivity(IncallActivity.class, intent).setup() : incall.pause().resume();
		return incall.get();
	}

	IncallActivity connected() throws InterruptedException {
		return screen(() -> CallController.state == CallState.ECallEstablished);
	}

	IncallActivity ended() throws InterruptedException {
		return screen(() -> !CallController.inCall);
	}

	static String texts(Activity activity, int... ids) {
		String shown = "";
		// Appends each view's text followed by ';', so three views give e.g.
		// ";5550123;Ringing...;".
		for (int id : ids) shown += ((TextView) activity.findViewById(id)).getText() + ";";
		return shown;
	}

	static String shows(IncallActivity screen) {
		return texts(screen, R.id.incall_name, R.id.incall_number, R.id.incall_state);
	}

	/** Clicks an in-call button and gives its icon. */
	static int click(IncallActivity screen, int id) {
		screen.findViewById(id).performClick();
		// Returns the resource id that the button's drawable was created from, which reflects the
		// toggle's state after the click.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void end(IncallActivity screen) throws InterruptedException {
		screen.findViewById(R.id.button_end_call).performClick();
		assertEquals("Disconnected;", texts(ended(), R.id.incall_state));
	}

	static String lastLogged() {
		CallLogDao dao = new CallLogDao(AppHost.app()).open();
		CallLogEntry entry = dao.queryAll().get(0);
		dao.close();
		// Formats queryAll's first entry as name;number;type and appends " timed" when the
		// duration is positive, e.g. ";5550123;1 timed".
		return entry.name + ";" + entry.number + ";" + entry.type + (entry.duration > 0 ? " timed" : "");
	}

	@Test
	public void dialedCallConnectsIsNotifiedAndIsLoggedWhenEnded() throws Exception {
		// Registers the stub contacts provider so that 5550100 resolves to a name, which is then
		// shown and logged.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		launch();
		// Pressing keys and waiting do not advance the Robolectric clock, so the connection time,
		// which both chronometers use as their base, equals this value.
		long start = SystemClock.elapsedRealtime();
		AppHost.press(main, "5550100D");
		handled(() -> CallController.state == CallState.ECallEstablished);
		// Advances the clock 2 s while the call is connected, which makes the logged duration
		// positive.
		AppHost.run(2000);
		IncallActivity screen = connected();
		assertEquals("Bob;5550100;Connected;", shows(screen));
		assertEquals(start, ((Chronometer) screen.findViewById(R.id.callElapsed)).getBase());
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Inflates the custom view of the ongoing notification to read the state text and the call
		// timer it shows.
		View view = shadowOf(manager).getNotification(R.string.service_running).contentView.apply(main, null);
		assertEquals("Connected", ((TextView) view.findViewById(R.id.dialerState)).getText().toString());
		Chronometer time = view.findViewById(R.id.callTime);
		assertEquals(start, time.getBase());
		// mStarted is Chronometer's private flag, read by reflection to confirm the timer is
		// running.
		assertTrue(ReflectionHelpers.<Boolean>getField(time, "mStarted"));

		end(screen);
		AppHost.run(500);
		// Ending the call leads the screen to start BringToFrontActivity, which is read from the
		// screen's shadow.
		assertEquals(BringToFrontActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Bob;5550100;2 timed", lastLogged());
	}

	@Test
	public void dialRestoresTheLastContactTakesPlusFirstOnlyAndNeedsRegistration() throws Exception {
		// With these saved values and an empty number field, Dial fills the contact and number
		// fields from them.
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("dialerContactName", "Bob")
				.putString("dialerContactNumber", "5550100").commit();
		launch();
		AppHost.press(main, "D");
		assertEquals("Bob;5550100;", texts(main, R.id.dialerContact, R.id.EditTextPhoneNumber));
		// After Clear, a + typed after a digit is dropped, but a + typed as the first character is
		// kept.
		AppHost.press(main, "C5+");
		assertEquals("5;", texts(main, R.id.EditTextPhoneNumber));
		AppHost.press(main, "C+5");
		assertEquals("+5;", texts(main, R.id.EditTextPhoneNumber));
		// Reports dialer state 5 directly through the library. After that, Dial must start no call
		// within 300 ms of real time.
		CallController.library.UpdateDialerState(5, "", 0);
		AppHost.press(main, "D");
		Thread.sleep(300);
		assertFalse(CallController.inCall);
	}

	@Test
	public void incomingCallRingsIsAcceptedAndLoggedAndAnUnansweredOneIsMissed() throws Exception {
		launch();
		// Gives the default ringtone a 9 s length so the shadow MediaPlayer can play it. The ring
		// volume of 5 lets the ringtone start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(9000, 0));
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Feeds an incoming call from 5550123 through the library's state callback. The ringtone
		// is already playing when the call returns.
		CallController.library.UpdateDialerState(8, "5550123", 7);
		assertTrue(CallController.ringtone.isPlaying());
		IncallActivity screen = screen(() -> CallController.inCall);
		assertEquals(";5550123;Ringing...;", shows(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button_accept_call).getVisibility());
		screen.findViewById(R.id.button_accept_call).performClick();
		assertEquals(";5550123;Connected;", shows(connected()));
		// Accepting the call stops the ringtone and clears the field.
		assertNull(CallController.ringtone);
		end(screen);
		assertEquals(";5550123;1 timed", lastLogged());

		// With the ring volume at 0, a second incoming call plays no ringtone. The next report,
		// with state 4, ends the call unanswered, and it is logged as type 3 with no duration.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		CallController.library.UpdateDialerState(8, "5550124", 7);
		assertNull(CallController.ringtone);
		CallController.library.UpdateDialerState(4, "", 0);
		assertEquals(";5550124;3", lastLogged());
	}

	@Test
	public void inCallControls() throws Exception {
		launch();
		AppHost.press(main, "5D");
		IncallActivity screen = connected();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(R.drawable.incall_speaker, click(screen, R.id.speaker));
		// The player thread copies the speaker choice to AudioManager on each pass of its loop, so
		// the change appears only after polling.
		waitFor(audio::isSpeakerphoneOn);
		assertEquals(R.drawable.incall_btooth2, click(screen, R.id.btooth));
		assertEquals(R.drawable.incall_speaker2, click(screen, R.id.speaker));
		waitFor(() -> !audio.isSpeakerphoneOn());
		assertEquals(R.drawable.incall_btooth, click(screen, R.id.btooth));
		assertEquals(R.drawable.incall_speaker2, click(screen, R.id.speaker));
		assertEquals(R.drawable.incall_btooth2, click(screen, R.id.btooth));

		View pad = screen.findViewById(R.id.dtmfpad);
		click(screen, R.id.dtmf);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// Tag 4 is the fifth key, the digit 5, which Dtmfpad sends to the engine as a tone.
		pad.findViewWithTag(4).performClick();
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, pad.getVisibility());

		// From volume 3, one volume-up raises the voice-call stream to 4 and one volume-down
		// brings it back to 3.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		end(screen);
	}

	/** Waits for the track to play on, or to stay silent for a while. */
	void hears(boolean sound) throws InterruptedException {
		// grew starts opposite to sound so that the loop runs. Each round compares the byte count
		// before and after 400 ms and stops once growth matches sound, for at most 20 rounds or
		// about 8 s.
		boolean grew = !sound;
		for (int i = 0; i < 20 && grew != sound; i++) {
			int before = played.size();
			Thread.sleep(400);
			grew = played.size() > before;
		}
		assertEquals(sound, grew);
	}

	static void phone(String state) throws InterruptedException {
		// Broadcasts a phone state change as the telephony system would, then runs the looper for
		// 50 ms so the receivers get it.
		AppHost.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		AppHost.run(50);
	}

	@Test
	public void microphoneToneComesBackUnlessMutedHeldByACellularCallOrLoopedBack() throws Exception {
		launch();
		// a recorder of an earlier call would close the shared codec as it ends
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof AudioRecorder));
		// a 1 kHz tone at the microphone, read at about real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Sleeps 125 µs per sample, so reads keep pace with real time at 8000 samples per
				// second.
				LockSupport.parkNanos(size * 125000L);
				// sin(πi/4) repeats every 8 samples.
				for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(Math.PI * i / 4));
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener(ear);
		AppHost.press(main, "5D");
		IncallActivity screen = connected();
		// 16000 bytes are 8000 16-bit samples.
		waitFor(() -> played.size() > 16000);
		byte[] pcm = played.toByteArray();
		int crossings = 0;
		// Counts sign changes of the high byte over 4000 samples, starting at sample 800. At 8000
		// samples per second, a 1 kHz tone crosses zero 2000 times a second, which is 1000 times
		// in these 4000 samples, within ±100.
		for (int i = 800; i < 4800; i++) {
			if ((pcm[2 * i + 1] < 0) != (pcm[2 * i + 3] < 0)) crossings++;
		}
		assertEquals(1000, crossings, 100);
		// Muting the microphone stops the tone from reaching the track, and unmuting brings it
		// back.
		assertEquals(R.drawable.incall_mic, click(screen, R.id.mic));
		hears(false);
		assertEquals(R.drawable.incall_mic2, click(screen, R.id.mic));
		hears(true);
		// A ringing cellular call silences the sound, and an idle state restores it.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		hears(false);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		hears(true);
		// Each code is typed on the dialer and its confirmation dialog is accepted; afterwards the
		// track stays silent.
		for (String code : new String[] { "C*#000777#D", "*#021#D" }) {
			AppHost.press(main, code);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.run(100);
		}
		hears(false);
		// An off-hook cellular call ends the app's call.
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals("Disconnected;", texts(ended(), R.id.incall_state));
	}

	@Test
	public void moreIvrCallsTheStoredIvrNumberIfAny() throws Exception {
		// The IVR number comes from this property, and the more_ivr button on tab 1 dials it.
		System.setProperty("dialer.ivr", "5550199");
		launch();
		main.getTabHost().setCurrentTab(1);
		AppHost.run(500);
		main.findViewById(R.id.more_ivr).performClick();
		IncallActivity screen = connected();
		assertEquals(";5550199;Connected;", shows(screen));
		end(screen);

		// Once the stored IVR number is removed, the button starts no call.
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("dialerivr").commit();
		main.findViewById(R.id.more_ivr).performClick();
		Thread.sleep(300);
		assertFalse(CallController.inCall);
	}
}

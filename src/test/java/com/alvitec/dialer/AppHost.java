package com.alvitec.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the system's part for the app under Robolectric: the package's signing certificate, the
 * sticky connectivity broadcast, the service that the app starts and stops, and the passing of time.
 */
public final class AppHost {
	private static ServiceController<FreeDialerService> service;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a profile as a valid Save does. */
	public static void saveProfile() {
		// Call before launch so Main starts with a saved profile.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("opcode", 12).putString("username", "5550111")
				.putString("password", "secret").putString("phoneno", "5550111").putBoolean("noprofile", true).commit();
	}

	/** Launches Main as the launcher does, and runs the app for a while. */
	public static Main launch() throws Exception {
		Application app = app();
		// Gives the package the signing certificate from cert.der beside this class before Main
		// starts.
		try (InputStream in = AppHost.class.getResourceAsStream("cert.der")) {
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] { new Signature(in.readAllBytes()) };
		}
		// Sticky, so receivers registered later during launch still get a connectivity change.
		app.sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Main.class);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launcher).setup();
		run(3000);
		return controller.get();
	}

	/** Runs the main looper and the app's service for ms of clock time, letting background threads work. */
	public static void run(long ms) throws InterruptedException {
		// Advances the clock 50 ms per step, sleeping 5 ms of real time so background threads can
		// act on what ran; 3000 ms is 60 steps.
		for (long done = 0; done < ms; done += 50) {
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		// A last pass runs what the final step left due, without moving the clock.
		runServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the app until done holds, for at most 20 s of real time; tells whether it holds. */
	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		// The 20 s limit is real time, so a condition that never holds fails the test instead of
		// hanging; each pass advances the clock 100 ms.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			run(100);
		}
		return done.getAsBoolean();
	}

	/** Starts and stops the service as the system would for what the app asked. */
	public static void runServices() {
		Application app = app();
		// The service is created on the first start request and reused for later ones.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(FreeDialerService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		// A stop request destroys the service and drops the controller, so the next start creates
		// a fresh one.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Ends a test that started the dialer. */
	public static void stop() {
		CallEventReceiver.stopDialer();
		runServices();
		// Cleared even if no stop was requested, so the next test starts without a service.
		service = null;
	}

	/** Taps a tab's indicator. */
	public static void tapTab(Main main, int index) {
		View tab = main.getTabHost().getTabWidget().getChildAt(index);
		long now = SystemClock.uptimeMillis();
		// A down and up at (1,1) inside the indicator make a tap, which the tab widget turns into
		// a tab change.
		tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Clicks the dialer's keys, D for Dial, - for Del and C for Clear. */
	public static void press(Main main, String keys) {
		for (char key : keys.toCharArray()) {
			// A key's position in this string is its Dialpad tag; a character not in it gives -1,
			// which no key has.
			main.findViewById(R.id.dialerFragmentKeypad).findViewWithTag("123456789*0#+D-C".indexOf(key)).performClick();
		}
	}

	public static String text(Main main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}

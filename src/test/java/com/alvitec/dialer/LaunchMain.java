package com.alvitec.dialer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: launches Main with Robolectric as its host and prints what the screen
 * shows. Saves a profile first when the property dialer.profile is set.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {
	@Test
	public void launch() throws Exception {
		// Without the property there is no profile, so the app opens on Settings and only the tab
		// line prints.
		if (System.getProperty("dialer.profile") != null) {
			AppHost.saveProfile();
		}
		Main main = AppHost.launch();
		String tab = main.getTabHost().getCurrentTabTag();
		System.out.println("Tab: " + tab);
		if ("Dialer".equals(tab)) {
			System.out.println("State: " + AppHost.text(main, R.id.dialerState));
			System.out.println("Name: " + AppHost.text(main, R.id.dialerName));
			System.out.println("Footer: " + AppHost.text(main, R.id.dialerFooter));
		}
		// Stops the app so nothing it started outlives the run.
		AppHost.stop();
	}
}

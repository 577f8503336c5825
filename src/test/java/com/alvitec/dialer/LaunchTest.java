/*
 * Checks which tab Main opens first, with and without a saved profile. The second test sets
 * dialer.name and dialer.footer as system properties and expects them on the Dialer; tearDown
 * clears them and stops the app.
 */
package com.alvitec.dialer;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void tearDown() {
		System.clearProperty("dialer.name");
		System.clearProperty("dialer.footer");
		AppHost.stop();
	}

	@Test
	public void firstLaunchOpensSettingsWithTheOtherTabsLocked() throws Exception {
		Main main = AppHost.launch();
		assertEquals("Settings", main.getTabHost().getCurrentTabTag());

		// Without a profile, tapping tab 2 must leave Settings selected.
		AppHost.tapTab(main, 2);
		AppHost.run(500);
		assertEquals("Settings", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void savedProfileRegistersOnTheDialer() throws Exception {
		System.setProperty("dialer.name", "Acme");
		System.setProperty("dialer.footer", "Call the world");
		AppHost.saveProfile();
		Main main = AppHost.launch();
		assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
		assertEquals("Registered", AppHost.text(main, R.id.dialerState));
		assertEquals("Acme", AppHost.text(main, R.id.dialerName));
		assertEquals("Call the world", AppHost.text(main, R.id.dialerFooter));
	}
}

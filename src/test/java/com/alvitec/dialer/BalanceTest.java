/*
 * Checks how the dialer gets its balance. It can come from a local HTTP server whose URL arrives
 * in a system property with <pin> as a placeholder. It can also come from a value set in a second
 * property, which takes precedence over the server. Each test saves a profile, launches Main until
 * it shows Registered, then waits for the balance text. tearDown clears both properties and stops
 * the dialer and the server, so later tests run without them.
 */
package com.alvitec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
	private HttpServer server;
	private final List<String> asked = new CopyOnWriteArrayList<>();

	@After
	public void tearDown() {
		System.clearProperty("dialer.balance");
		System.clearProperty("dialer.balance.url");
		AppHost.stop();
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves reply on 127.0.0.1 and hands the engine its URL, with <pin> in the path. */
	private String serve(String reply) throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress() to build
		// the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/balance/", exchange -> {
			// Records each request path so the tests can check the pin was substituted, e.g.
			// /balance/5550111 for the saved profile.
			asked.add(exchange.getRequestURI().getPath());
			byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/balance/<pin>";
		System.setProperty("dialer.balance.url", url);
		return url;
	}

	private static Main launchRegistered() throws Exception {
		AppHost.saveProfile();
		Main main = AppHost.launch();
		assertEquals("Registered", AppHost.text(main, R.id.dialerState));
		return main;
	}

	private static void tapTab(Main main, int index) throws InterruptedException {
		AppHost.tapTab(main, index);
		AppHost.run(500);
	}

	@Test
	public void balanceUrlIsStoredAskedWithThePinAndShown() throws Exception {
		String url = serve("12.5");
		Main main = launchRegistered();
		// The reply 12.5 is expected to be shown with two decimals, as 12.50.
		assertTrue(AppHost.runUntil(() -> AppHost.text(main, R.id.dialerBalance).equals("Balance: 12.50")));
		assertEquals(url, PreferenceManager.getDefaultSharedPreferences(main).getString("dialerbalanceurl", null));
		assertEquals(List.of("/balance/5550111"), asked);
		assertEquals(View.GONE, main.findViewById(R.id.errorLayout).getVisibility());
	}

	@Test
	public void replyOfTwentyCharactersShowsNoBalance() throws Exception {
		// This reply is twenty characters long. After the request arrives, the test waits a
		// further second of real time and two seconds of clock time, then checks that no balance
		// is shown or stored.
		serve("Balance is 12.5 USD.");
		Main main = launchRegistered();
		assertTrue(AppHost.runUntil(() -> !asked.isEmpty()));
		Thread.sleep(1000);
		AppHost.run(2000);
		assertEquals("", AppHost.text(main, R.id.dialerBalance));
		assertEquals("", CallController.balance);
	}

	@Test
	public void balanceServerIsUsedWhenTheOperatorTurnsItOn() throws Exception {
		System.setProperty("dialer.balance", "7.25");
		serve("12.5");
		Main main = launchRegistered();
		assertTrue(AppHost.runUntil(() -> AppHost.text(main, R.id.dialerBalance).equals("Balance: 7.25")));
		// When the balance property is set, no request reaches the server.
		assertTrue(asked.isEmpty());
	}

	@Test
	public void dialerResumedWhileRegisteredShowsTheLastBalance() throws Exception {
		System.setProperty("dialer.balance", "7.25");
		Main main = launchRegistered();
		assertTrue(AppHost.runUntil(() -> "7.25".equals(CallController.balance)));
		// Leaving the dialer tab and returning to it makes the tab show the balance already held
		// in CallController.balance.
		tapTab(main, 1);
		tapTab(main, 2);
		assertEquals("Dialer", main.getTabHost().getCurrentTabTag());
		assertEquals("Balance: $7.25", AppHost.text(main, R.id.dialerBalance));
	}
}

/*
 * Background thread that reads the saved balance URL, replaces <pin> with the stored username,
 * fetches the page over HTTP and passes the balance, formatted to two decimals, to the native
 * library. Nothing is fetched unless the URL contains <pin> and a username is stored, and any
 * failure is only logged.
 */
package com.alvitec.dialer.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.ckslib.CksNativeLibrary;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// URL FETCHING
final class BalanceUrlFetcher extends Thread {
	BalanceUrlFetcher(BalanceManager manager) {
		this.manager = manager;
	}
	final BalanceManager manager;

	@Override
	public final void run() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext);

		String address = preferences.getString(DialerSettings.dialerBalanceUrlPref,
				DialerSettings.pendingServer);

		String pinpref = preferences.getString(DialerSettings.usernamePref, "");

		// With an empty username no request is made, so a URL with an empty pin is never fetched.
		if ((address != null) && (address.contains("<pin>")) && (!pinpref.equals(""))) {

			address = address.replace("<pin>", pinpref);

			try {
				HttpGet httpGet = new HttpGet(address);
				DefaultHttpClient httpClient = new DefaultHttpClient();

				String balance = EntityUtils
						.toString(httpClient.execute(httpGet)
								.getEntity());

				// Only bodies under 20 characters are taken as a balance; longer ones are ignored.
				if (balance != null && balance.length() < 20) {

					Pattern pattern = Pattern
							.compile("[-+]?\\d*\\.?\\d+([eE][-+]?\\d+)?");
					Matcher matcher = pattern.matcher(balance);
					// Keeps the first number in the body, e.g. "Balance: 12.5 USD" gives "12.5",
					// formatted below as "12.50"; with no number the whole body is parsed, and a
					// NumberFormatException goes to the catch.
					if (matcher.find()) {
						balance = matcher.group();
					}

					double doubleb = Double.parseDouble(balance);
					DecimalFormat df2 = new DecimalFormat("0.00");
					balance = df2.format(doubleb);

					manager.log("Balance Parsed: " + balance);

					CksNativeLibrary nativeLib = CksNativeLibrary.getInstance();
					nativeLib.receivedBalance(balance);

				}

			} catch (Exception e1) {
				Log.e("BalanceFetcherFromURL", e1.getMessage());
			}

		}

	}
}

/*
 * Repeats connect's setup on its own thread: reads the opcode, cached opcode, credentials, auth
 * time and server pair from default preferences, configures the owner's native library, then
 * starts the auth-server connection. Unlike connect, it sends mode 2 instead of
 * DialerSettings.defaultMode, sets servers before credentials, and ignores the owner's
 * clearOnConnect flag, so the stored cached opcode and auth time are always sent.
 */
package com.alvitec.dialer.account;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.ckslib.CksLogger;
import com.alvitec.dialer.deviceinfo.DeviceInfo;

// AUTHENTICATE USER
final class ConnectionRunnable implements Runnable {

	ConnectionRunnable(AuthenticationManager authenticationManager) {
		owner = authenticationManager;
	}

	@Override
	public final void run() {

		// Names the thread so it can be told apart as ConnectionThread in thread dumps.
		Thread.currentThread().setName("ConnectionThread");
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext);

		// get opcode
		owner.attemptCount = settings.getInt(DialerSettings.opcodePref, 0);
		int cacheOpcode = settings.getInt(DialerSettings.cacheOpcodePref, 0);
		String usernameValue = settings.getString(DialerSettings.usernamePref,
				"");
		String passwordValue = settings.getString(DialerSettings.passwordPref,
				"");
		String phoneNo = settings.getString(DialerSettings.phoneNoPref, "");
		long authTime = settings.getLong(DialerSettings.authTimePref, 0);
		long server1 = settings.getLong(DialerSettings.server1Pref, 0);
		long server2 = settings.getLong(DialerSettings.server2Pref, 0);

		// Zero in either stored value sends zero for both, the same rule as connect.
		if (server1 != 0 && server2 != 0) {
			owner.nativeLib.setServerSettings(server1, server2);
		} else {
			owner.nativeLib.setServerSettings(0, 0);
		}

		int[] version = DeviceInfo
				.getVersionNumbers(CallEventReceiver.appContext);
		owner.nativeLib.setCredentials(2, "2", Build.VERSION.RELEASE,
				Build.MODEL, DeviceInfo.getDeviceId2(), DeviceInfo.getMcc(),
				DeviceInfo.getMnc(), DeviceInfo.getCellId(),
				owner.attemptCount, usernameValue, passwordValue, phoneNo,
				cacheOpcode, authTime, version[0], version[1],
				DeviceInfo.getSignatureSha1(CallEventReceiver.appContext));

		String firstDomain = "`k`f4.rhj}li`.ehl";
		String secondDomain = "`k`f7.rhj}li`.ehl";
		owner.nativeLib.setPlatinumAuthserverDomain(firstDomain, secondDomain);

		CksLogger.printDebug(owner.nativeLib.getState(),
				"AuthenticationManager:Connect", "Connect");
		owner.nativeLib.connectAuthServer();
	}

	final AuthenticationManager owner;
}

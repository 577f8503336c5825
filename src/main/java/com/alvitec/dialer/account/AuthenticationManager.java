/*
 * Drives login against the auth server through the native library and keeps what it returns in the
 * default shared preferences. connect reads the credentials, attempt count, cached opcode, auth
 * time and server pair from preferences, hands them to the library, then starts the server
 * connection; the library reports back through the listener methods. Timeouts and
 * re-authentication requests go through scheduleConnect, which runs DelayedConnectTask to call
 * connect again after a pause. usingNewAuthSettings and saveServerAddress write the values that
 * the next connect reads, and UseCachedAuthSettings feeds stored values back to the library.
 */
package com.alvitec.dialer.account;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alvitec.dialer.CallEventReceiver;
import com.alvitec.dialer.DialerSettings;
import com.alvitec.dialer.ckslib.AuthResponseListener;
import com.alvitec.dialer.ckslib.CksLogger;
import com.alvitec.dialer.ckslib.CksNativeLibrary;
import com.alvitec.dialer.deviceinfo.DeviceInfo;

// connects to the auth server through the native library and caches the returned settings
public final class AuthenticationManager implements AuthResponseListener {
	
	/**
	 * Registers this instance as the library's auth listener, so the responses to connect arrive
	 * at the methods below.
	 */
	public AuthenticationManager(CksNativeLibrary cksNativeLibrary) {
		nativeLib = cksNativeLibrary;
		nativeLib.addAuthResponseListener(this);
	}

	public final void connect() {
		// Cancels any pending delayed reconnect, so a direct connect is not followed by a second
		// one from that thread.
		if (delayThread != null) {
			delayThread.interrupt();
			delayThread = null;

		}
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext);
		// get init settings

		attemptCount = settings.getInt(DialerSettings.opcodePref, 0);
		int cacheOpcode = settings.getInt(DialerSettings.cacheOpcodePref, 0);
		long authTime = settings.getLong(DialerSettings.authTimePref, 0);

		// Set by forceReconnect and DelayedConnectTask; this attempt sends zero for the cached
		// opcode and auth time, and the flag is reset so later connects send the stored values
		// again.
		if (clearOnConnect == true) {
			cacheOpcode = 0;
			authTime = 0;
			clearOnConnect = false;
		}

		// authentication credentials
		String usernameValue = settings.getString(DialerSettings.usernamePref, "");
		String passwordValue = settings.getString(DialerSettings.passwordPref, "");
		String phoneNo = settings.getString(DialerSettings.phoneNoPref, "");
		long server1 = settings.getLong(DialerSettings.server1Pref, 0);
		long server2 = settings.getLong(DialerSettings.server2Pref, 0);

		// version[0] and version[1] are read below, so getVersionNumbers must return at least two
		// entries.
		int[] version = DeviceInfo.getVersionNumbers(CallEventReceiver.appContext);
		nativeLib.setCredentials(DialerSettings.defaultMode, "2", Build.VERSION.RELEASE,
				Build.MODEL, DeviceInfo.getDeviceId2(), DeviceInfo.getMcc(),
				DeviceInfo.getMnc(), DeviceInfo.getCellId(), attemptCount,
				usernameValue, passwordValue, phoneNo, cacheOpcode, authTime,
				version[0], version[1], DeviceInfo.getSignatureSha1(CallEventReceiver.appContext));

		String firstDomain = "`k`f4.rhj}li`.ehl";
		String secondDomain = "`k`f7.rhj}li`.ehl";
		nativeLib.setPlatinumAuthserverDomain(firstDomain, secondDomain);

		// Servers are sent only as a pair: if either stored value is zero (the default when
		// saveServerAddress has not run), both go as zero.
		if (server1 != 0 && server2 != 0) {
			nativeLib.setServerSettings(server1, server2);
		} else {
			nativeLib.setServerSettings(0, 0);
		}

		CksLogger.printDebug(nativeLib.getState(),
				"AuthenticationManager:Connect", "Connect");
		// Called last, after credentials, domains and servers have been set on the library.
		nativeLib.connectAuthServer();
	}

	@Override
	public final void authenticationTimeOut() {
		// A timeout retries through the delayed path rather than connecting at once.
		scheduleConnect();
	}

	@Override
	@Deprecated
	public final void onReady() {

	}

	@Override
	public final void reAuthenticate() {
		scheduleConnect();

	}

	// reconnects after a delay on a separate thread
	private void scheduleConnect() {
		// At most one delayed reconnect is pending; interrupting the old thread wakes it from its
		// sleep, and DelayedConnectTask catches that and exits without connecting.
		if (delayThread != null) {
			delayThread.interrupt();
			delayThread = null;
		}
		delayThread = new Thread(new DelayedConnectTask(this));
		delayThread.start();
	}

	// forced reAuth
	public final void forceReconnect() {
		// Connects on the caller's thread, with the cached opcode and auth time zeroed for this
		// attempt.
		clearOnConnect = true;
		connect();

	}

	@Override
	public final void UseCachedAuthSettings(String authInfo) {

		// Reads back the values stored by usingNewAuthSettings; entries never written come back as
		// an empty string or zero.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext);
		String sipServer = preferences.getString(DialerSettings.sipServerIpPref, "");
		int sipPOrt = preferences.getInt(DialerSettings.sipServerPortPref, 0);
		int vpnaddress = preferences.getInt(DialerSettings.vpnIpPref, 0);
		int vpnport = preferences.getInt(DialerSettings.vpnHandshakePortPref, 0);
		int balanceAdress = preferences.getInt(DialerSettings.balanceIpPref, 0);
		int balancePort = preferences.getInt(DialerSettings.balancePortPref, 0);

		// The four flags are passed as fixed values here, not taken from preferences.
		nativeLib.setCachedAttributes(sipServer, sipPOrt, vpnaddress, vpnport,
				balanceAdress, balancePort, false, true, false, false);

	}

	// stores the settings received from the auth server
	@Override
	public final void usingNewAuthSettings(String sipServer, int sipport,
			int vpnIP, int vpnPort, int balanceIP, int balancePort,
			boolean sipha1, boolean vpnemd5, boolean balanceMD, boolean DRAda,
			boolean chpw, boolean balanceNotif, String balanceOP,
			String phonenum, String country, long authTime, int callbackMSC,
			byte[] extraData) {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext);
		SharedPreferences.Editor edit = settings.edit();

		// The attempt count from the latest connect becomes the cached opcode sent on the next
		// one.
		edit.putInt(DialerSettings.cacheOpcodePref, attemptCount);
		edit.putString(DialerSettings.sipServerIpPref, sipServer);
		edit.putInt(DialerSettings.sipServerPortPref, sipport);
		edit.putInt(DialerSettings.vpnIpPref, vpnIP);
		edit.putInt(DialerSettings.vpnHandshakePortPref, vpnPort);
		edit.putBoolean(DialerSettings.useBalanceServerPref, balanceNotif);
		edit.putInt(DialerSettings.balanceIpPref, balanceIP);
		edit.putInt(DialerSettings.balancePortPref, balancePort);
		edit.putBoolean(DialerSettings.dialerOpcodeEditPref, chpw);
		edit.putString(DialerSettings.dialerNamePref, balanceOP);
		edit.putString(DialerSettings.dialerIvrPref, phonenum);
		edit.putString(DialerSettings.dialerFooterPref, country);
		edit.putLong(DialerSettings.authTimePref, authTime);
		// commit writes synchronously, so the values are stored before this callback returns.
		edit.commit();
	}

	// save server address
	@Override
	public final void saveServerAddress(long server1value, long server2value) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(CallEventReceiver.appContext);
		SharedPreferences.Editor edit = preferences.edit();
		// These are the values connect checks for nonzero before passing them to the library.
		edit.putLong(DialerSettings.server1Pref, server1value);
		edit.putLong(DialerSettings.server2Pref, server2value);
		edit.commit();
	}

	// remove listener
	public final void removeListener() {
		// Passes null to the same registration method the constructor used with this.
		nativeLib.addAuthResponseListener(null);
	}

	// instance
	CksNativeLibrary nativeLib;

	/**
	 * Opcode preference read by the last connect; ConnectionRunnable also writes it directly.
	 */
	int attemptCount;

	// resets the cached opcode and auth time on the next connect
	boolean clearOnConnect = false;

	// connecting thread
	final Thread tC = new Thread(new ConnectionRunnable(this));

	// delay thread
	private Thread delayThread = null;
}

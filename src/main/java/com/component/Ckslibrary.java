/*
 * Java side of two native libraries. The constructor loads them and runs the native init, and most
 * methods are native entry points for credentials, server settings, calls, DTMF, mute, hold and
 * balance requests. The methods with Java bodies do nothing or only log, apart from
 * ReadyToAuthenticate, which prints a line and starts native authentication.
 */
package com.component;

import android.os.Handler;
import android.util.Log;

public class Ckslibrary {
	/**
	 * Static, so the handler passed to the latest instance built with one replaces that of every
	 * earlier instance.
	 */
	static Handler handler;
	public boolean loaded = false;

	public void loadLibrary() {
		try {
			// cryptox is loaded first, and init is reached only if both loads return normally.
			System.loadLibrary("cryptox");
			System.loadLibrary("freelibrary");
			// loaded is set before init runs, so it stays true even if init then throws.
			loaded = true;
			init();
		} catch (Exception e) {
		}
	}

	/**
	 * loadLibrary, and with it init, runs before the handler is stored, so during init the static
	 * field still holds an earlier instance's handler or null.
	 */
	public Ckslibrary(Handler handler) {
		loadLibrary();
		Ckslibrary.handler = handler;
	}

	/**
	 * Leaves the static handler as any earlier instance set it.
	 */
	public Ckslibrary() {
		loadLibrary();
	}

	public native void sendAuthCSUM(int type, int checksum1,
			String sipResponse);

	public native void setCredentials(int type, String username,
			String password, String realm, String userDomain,
			String proxyDomain, String callIdentity, String sipAuthname,
			int isSipProxy, String earlyIp, String userAgent, String userPhone,
			int localPort, long timeConnection, int retryTimes,
			int regExpiration, String amr);

	public native void setServerSettings(long port, long memoryAddress);

	public native void SendRtp(byte[] rtpData);

	public native void connectVpn();

	public native void connectAuthServer();

	public native void balanceURLRequestTimeout();

	public native void RequestBalanceUrl();

	public native void ConnectBalanceServer();

	public native void RequestBalance();

	public native void ConnectionLost();

	public native void ConnectionStablished();

	public native void onExit();

	public native void SendDtmfSipInfo(int digit);

	public native void SetPingIntervalTime(int opcode);

	public native void SetLocalSocketPort(int newSocketPort);

	public native void SetMute(boolean enableMute);

	public native void SetHold(boolean enableHold);

	public native void useCustomAuth(boolean newState);

	public native void SendDtmf(int digit);

	public native void init();

	public void ReadyToAuthenticate() {
		System.out.println("Ready to Authenticate");
		doAuthentication();
	}

	public native void doAuthentication();

	public native void AcceptCall();

	public native void CancelCall();

	public native void CallToNumber(String phoneNumber);

	public native void SendBusy();

	public native void setCustomAuth(String pushid, boolean newState);

	public void IncommingCallFrom(String phone_no) {

	}

	public void AuthenticationTimeout() {

	}

	public void ReAuthenticate() {

	}

	public native void setPlatinumOpcode(int opcode);

	public void UpdateDialerState(int stateId, String stateText,
			int AuthRetrySec) {

	}

	public void StoreServerAddress(long i, long j) {
		Log.d("FROM NATIVE", "STORE SERVERADD -- " + i + " -- " + j);
	}

	public void UpdateInfo(String message, int type) {

	}

	public void receivedRtp(byte[] rtpData, int length) {

	}

	public void receivedBalance(String xml) {

	}

	public void receivedBalanceURL(String url) {
	}

	public native void setCachedAttributes(String userName, int bandwidth,
			int minRtp, int minVoip, int maxRtp, int maxVoip, boolean realm,
			boolean nickname, boolean password, boolean amr);

	public void UseCashedAuthSettings(String servers) {
		System.out.println("Use cache");
	}

	public void usingNewAuthSettings(String host, int range, int nport,
			int callServerPort, int pingServerPort, int acceptFlag,
			boolean loadBalance, boolean youtubeEnabled, boolean warnForMaxLimit,
			boolean wifiMessage, boolean checkForUpdate, boolean mandatoryUpdate, String pk,
			String user, String realm, long lastChecksumTime,
			int timeIntervalBetweenChecksum, byte[] appChecksum) {
		// Logs only host, range, pk and realm; all other arguments are ignored.
		Log.d("Native", "GOT Values FROM JNI " + host + ":" + range + " " + pk + " " + realm);
	}

	public native void setPlatinumAuthserverDomain(String url, String key);
}

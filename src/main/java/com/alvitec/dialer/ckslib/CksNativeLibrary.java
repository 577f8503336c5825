/*
 * Bridges native dialer callbacks to Java listeners through one process-wide instance. Native code
 * invokes the overridden Ckslibrary callbacks. Authentication events go to the
 * AuthResponseListener, state and balance text go to the StatusListener, and balance URL results
 * go to the BalanceListener. Received RTP audio is wrapped and queued on the shared static
 * rtpQueue for a consumer to take. Listeners should be set before native events arrive, because a
 * callback that finds no listener drops the event. oldState records the last state reported and
 * suppresses repeats.
 */
package com.alvitec.dialer.ckslib;

import android.util.Log;

import com.component.CallState;
import com.component.Ckslibrary;
import com.alvitec.dialer.audio.AudioBuffer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CksNativeLibrary extends Ckslibrary {
    /**
     * Each listener field holds at most one listener, and a null field disables forwarding for
     * that kind of event.
     */
    private AuthResponseListener authlistener;
    private RtpListener rtpListener;
    private StatusListener statusListener;
    private BalanceListener balanceListener;

    /**
     * Cleared by onExit, so the next getInstance builds a fresh instance that has no listeners
     * registered.
     */
    private static volatile CksNativeLibrary lib = null;
    /**
     * Bounded to 100 buffers and shared by every instance; when it is full, receivedRtp blocks the
     * calling native thread until a consumer takes a buffer.
     */
    public static final BlockingQueue<AudioBuffer> rtpQueue = new ArrayBlockingQueue<AudioBuffer>(100);

    /**
     * Starting at EAccessPoint means that a first update carrying that same code is not forwarded.
     */
    private CallState oldState = CallState.EAccessPoint;

    // private constructor
    private CksNativeLibrary() {
    }
    /**
     * Double-checked locking on a volatile field. If the native library failed to load, null is
     * returned and lib stays unset, so later calls try again.
     */
    public static CksNativeLibrary getInstance() {
        if (lib == null) {
            synchronized (CksNativeLibrary.class) {
                if (lib == null) {
                    CksNativeLibrary created = new CksNativeLibrary();
                    if(!created.loaded) {
                        return null;
                    }
                    lib = created;
                }
            }
        }
        return lib;
    }

    @Override
    public void onExit() {
        super.onExit();
        // Runs after super.onExit; a later getInstance constructs a new instance and checks loaded
        // again, instead of returning this exited one.
        lib = null;
    }

    /**
     * Callback method called by native code to send UI update
     **/
    @Override
    public void UpdateDialerState(int profileState, String riStatus, int uiUpdateFlag) {
        CallState profileId  = CallState.fromCode(profileState);

        // Only changes pass: a repeated state is dropped even when riStatus differs, and oldState
        // is updated before the listener is told.
        if(profileId != oldState) {
            oldState = profileId;
            String status = "";
            CksLogger.printDebug(oldState, "CksNativeLibrary:UpdateDialerState", oldState.toString() + " " + (riStatus == null ? "" : riStatus));
            CksLogger.printNative(oldState, "UpdateDialerState", " " + (riStatus == null ? "" : riStatus));

            if(statusListener != null) {
                // uiUpdateFlag acts as the number of leading characters to show. For
                // "Authentication Failed. Retrying.." (33 chars), flag 33 sends the whole text and
                // flag 14 sends "Authentication". A flag above the length leaves status empty.
                if(riStatus == null || riStatus.equals("")) {
                    status = "";
                } else if(uiUpdateFlag == riStatus.length()) {
                    status = riStatus;
                } else if(uiUpdateFlag < riStatus.length()) {
                    status = riStatus.substring(0, uiUpdateFlag);
                }
                // The listener is called even when status ended up empty.
                statusListener.onState(profileId, status);
            }
        }
    }

    @Override
    public void ReadyToAuthenticate() {
        CksLogger.printDebug(oldState, "CksNativeLibrary:ReadyToAuthenticate", "Ready");
        // With no auth listener the event is lost and only an error is logged; the callbacks below
        // follow the same pattern.
        if(authlistener != null) {
            authlistener.onReady();
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:ReadyToAuthenticate", "Failed");
        }
    }

    @Override
    public void UseCashedAuthSettings(String serverName) {
        CksLogger.printDebug(oldState, "CksNativeLibrary:UseCashedAuthSettings", "Cached Auth");
        if(authlistener != null) {
            authlistener.UseCachedAuthSettings(serverName);
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:UseCashedAuthSettings", "Failed");
        }
    }

    @Override
    public void usingNewAuthSettings(String serverIp,
            int serverPort,
            int localRtpPort,
            int localSipPort,
            int vpnPort,
            int getBalPort,
            boolean dialerUsage,
            boolean rtpEncryptionUsage,
            boolean growlNotificationUsage,
            boolean vpnNeeded,
            boolean videoCall,
            boolean smsSend,
            String tenantName,
            String tenantPassword,
            String phoneNumber,
            long currentTime,
            int pLength,
            byte[] pKeyArr) {
        CksLogger.printDebug(oldState, "CksNativeLibrary:UsingNewAuthSettings", "New Auth");
        if(authlistener != null) {
            // All arguments pass through unchanged and in the same order, including the key bytes
            // and their length.
            authlistener.usingNewAuthSettings(serverIp,
                    serverPort,
                    localRtpPort,
                    localSipPort,
                    vpnPort,
                    getBalPort,
                    dialerUsage,
                    rtpEncryptionUsage,
                    growlNotificationUsage,
                    vpnNeeded,
                    videoCall,
                    smsSend,
                    tenantName,
                    tenantPassword,
                    phoneNumber,
                    currentTime,
                    pLength,
                    pKeyArr);
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:UsingNewAuthSettings", "Failed");
        }
    }

    @Override
    public void receivedBalance(String balance) {
        // Balance text travels as the pseudo-state JBalanceReceived, but oldState is not touched,
        // so it does not count as a state change. A null balance is logged as a failure.
        if(statusListener != null && balance != null) {
            statusListener.onState(CallState.JBalanceReceived, balance);
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:receivedBalance", "Failed");
        }
    }

    @Override
    public void receivedBalanceURL(String balanceURL) {
        // Unlike the auth callbacks, a missing balance listener is silent here and in the timeout
        // callback.
        if(balanceListener != null) {
            balanceListener.onBalanceUrlResponse(balanceURL);
        }
    }

    @Override
    public void balanceURLRequestTimeout() {
        if(balanceListener != null) {
            balanceListener.onBalanceURLRequestTimeout();
        }
    }

    @Override
    public void AuthenticationTimeout() {
        Log.e("VPNManager", "CksNativeLibrary -> AuthenticationTimeout -> line 88");
        CksLogger.printDebug(oldState, "CksNativeLibrary:AuthenticationTimeout", "Authentication Timeout");
        if(authlistener != null) {
            // The flag 33 equals the message length, so the full text reaches the status listener,
            // but only if the state was not already EUnregistered. This runs before the auth
            // listener reacts.
            UpdateDialerState(CallState.EUnregistered.getCode(), "Authentication Failed. Retrying..", 33);
            authlistener.authenticationTimeOut();
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:AuthenticationTimeOut", "Failed");
        }
    }

    @Override
    public void StoreServerAddress(long timePassed, long timeEllapsed) {
        CksLogger.printDebug(oldState, "CksNativeLibrary:StoreServerAddress", "Store Server Address");
        if(authlistener != null) {
            authlistener.saveServerAddress(timePassed, timeEllapsed);
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:StoreServerAddress", "Failed");
        }
    }

    @Override
    public void UpdateInfo(String key, int value) {
        // value is the count of leading characters logged; a value above the key length skips the
        // log.
        if(key != null && value <= key.length())
            CksLogger.printNative(this.oldState, "UpdateInfo", key.substring(0, value));
    }

    @Override
    public void ReAuthenticate() {
        Log.e("VPNManager", "CksNativeLibrary -> ReAuthenticate -> line 77");
        CksLogger.printDebug(oldState, "CksNativeLibrary:ReAuthenticate", "Re Authenticate");
        if(authlistener != null) {
            authlistener.reAuthenticate();
        } else {
            CksLogger.printError(oldState, "CksNativeLibrary:ReAuthenticate", "Failed");
        }
    }

    /**
     * The add methods replace rather than add: a second call drops the earlier listener.
     */
    public void addAuthResponseListener(AuthResponseListener listener) {
        this.authlistener = listener;
    }

    public void addRtpResponseListener(RtpListener rtplistener) {
        this.rtpListener = rtplistener;
    }

    public void addStatusListener(StatusListener statuslistener) {
        this.statusListener = statuslistener;
    }

    public void addBalanceListener(BalanceListener balanceListener) {
        this.balanceListener = balanceListener;
    }

    /* (non-Javadoc)
     * @see com.component.Ckslibrary#IncommingCallFrom(String)
     */
    @Override
    public void IncommingCallFrom(String number) {
        CksLogger.printDebug(oldState, "CksNativeLibrary:IncommingCallFrom", "Incoming Call: " + number);
    }

    /* (non-Javadoc)
     * @see com.component.Ckslibrary#receivedRtp(byte[], int)
     */
    @Override
    public void receivedRtp(byte[] buffer, int length) {
        try {
            AudioBuffer data = new AudioBuffer(buffer);
            // put waits for space in the queue. An interruption or any error while wrapping is
            // caught and only logged, and that packet is dropped.
            rtpQueue.put(data);
        } catch (Exception e) {
            CksLogger.printError(oldState, "CksNativeLibrary:receivedRtp", "Failed");
        }
    }

    /**
     * Returns the last state forwarded by UpdateDialerState; balance pseudo-states never appear
     * here.
     */
    public CallState getState() {
        return oldState;
    }
}

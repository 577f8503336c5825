/*
 * Receives system broadcasts and keeps process-wide dialer state in static fields. startDialer and
 * stopDialer create and tear down the single CallController and start or stop the dialer service.
 * onReceive reports connectivity changes to that controller, stores the SCO audio state, and
 * applies phone-call state changes to an in-app call through the native library. Every broadcast
 * handler checks the static controller for null because it may arrive before startDialer or after
 * stopDialer.
 */
package com.alvitec.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alvitec.dialer.ckslib.CksNativeLibrary;

public final class CallEventReceiver extends BroadcastReceiver {
	
    /**
     * Holds -1 until the first SCO audio broadcast arrives, and is also -1 when that broadcast has
     * no state extra.
     */
    public static int scoAudioState = -1;
	public static Context appContext = null;
	public static CallController callManager = null;
	public static boolean noConnectivity = true;
	
    /**
     * Repeated calls reuse the existing controller but send a start request to the service each
     * time; it is synchronized with stopDialer so the two cannot interleave.
     */
    public static synchronized CallController startDialer(Context context) {
		// A receiver's restricted context does not replace a context kept earlier
		try
		{
			if ((appContext == null) || (!context.getClass().getName().contains("ReceiverRestrictedContext")))
			        appContext = context;
        } catch (Exception e) {    
            // If inspecting the context's class name throws, the given context is kept anyway.
            appContext = context;
        }
		if (callManager == null) {
			callManager = new CallController();
		}

		Intent intent = new Intent(context, FreeDialerService.class);
		context.startService(intent);
		
		return callManager;
    }

	public static synchronized void stopDialer() {
		// Does nothing if the dialer was never started or is already stopped; clearing callManager
		// makes the next startDialer build a new controller.
		if(appContext != null) {
			Intent intent = new Intent(appContext, FreeDialerService.class);
			appContext.stopService(intent);
			callManager.shutdown();
			callManager = null;
			appContext = null;
			noConnectivity = false;
		}
	}
	
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); 
        if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        	// A broadcast without the extra counts as connected.
        	noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            if (noConnectivity) {
            	if(callManager != null) callManager.connectionLost();
            } else {
            	if(callManager != null) callManager.connectionEstablished();
            }
            
            if(!noConnectivity && callManager != null && !CallController.inCall) {
            	callManager.stopListeners();
            } else if(callManager != null) {
            	callManager.connectionLost();
            }
        } else if(!action.equals("android.intent.action.ANY_DATA_STATE")) {
            // Any action other than a phone-state change, or a phone-state intent that carries a
            // true boolean extra keyed by the app name, skips call handling; of these, only the
            // SCO audio broadcast updates state.
            if (!action.equals("android.intent.action.PHONE_STATE") || intent.getBooleanExtra(context.getString(R.string.app_name), false)) {
        		if (intent.getAction().equals("android.media.SCO_AUDIO_STATE_CHANGED")) {
            		scoAudioState = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);
            		return;
            	}
            	return;
            } 
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // While an in-app call is active, a ringing native call puts it on hold, returning to
            // idle releases the hold, and going off-hook cancels it.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (CallController.inCall) {
                    CksNativeLibrary.getInstance().SetHold(true);
                }
            } else {
    			if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (CallController.inCall) {
                        CksNativeLibrary.getInstance().SetHold(false);
                    }
                    return;
    			}
    			if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    if (CallController.inCall) {
                        CksNativeLibrary.getInstance().CancelCall();
                    }
                    return;
                } 
            }
        }
    }
}

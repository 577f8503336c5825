/*
 * Central call-state hub: it wraps the native library singleton, turns its status callbacks into
 * UI updates, call-log records, ringtone control and a service start, and offers static helpers
 * the rest of the app calls. Library status arrives in onState. onState records the state in
 * static fields, handles each case, and forwards most states to the single StateListener through
 * dispatchState. When an application context exists, it ends by starting FreeDialerService with
 * the state ordinal and a timer base. A call's record lives in currentCall from startCall until
 * the next ERegistered with a call in progress, which writes it to the call log. The task
 * runnables and activities share the static fields, and shutdown resets most of them.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.component.CallState;
import com.alvitec.dialer.account.AuthenticationManager;
import com.alvitec.dialer.account.BalanceManager;
import com.alvitec.dialer.audio.AudioControl;
import com.alvitec.dialer.audio.AudioLauncher;
import com.alvitec.dialer.audio.AudioState;
import com.alvitec.dialer.calllog.CallLogDao;
import com.alvitec.dialer.calllog.CallLogEntry;
import com.alvitec.dialer.ckslib.CksNativeLibrary;
import com.alvitec.dialer.ckslib.StatusListener;

import java.util.Calendar;

public final class CallController implements StatusListener{

    // --------------------------------------------
    // Static calling data
	
    public static Ringtone ringtone = null;
    
    /**
     * Shared native library handle; the helpers and tasks that use it check it for null, so after
     * shutdown or a failed getInstance they do nothing.
     */
    public static CksNativeLibrary library = null;
    
    /**
     * Last state reported by the library; onState updates it for every state except
     * JBalanceReceived.
     */
    public static CallState state = CallState.EAccessPoint;
    
    public static String stateMessage = "";
    
    /**
     * Set by ECalling, ERinging and ECallReceiving; ERegistered finding it true is what marks the
     * end of a call and triggers the log write.
     */
    public static boolean inCall     = false; //incall like outgoing call, "tring to call", incoming call..
    
    /**
     * Read at ECallEstablished to decide whether the record becomes INCOMING_TYPE.
     */
    public static boolean incomingCall = false; //incoming call
    
    public static String balance = "";
    
    /**
     * Record of the current call, created by startCall; it stays set after being logged until the
     * next startCall or shutdown.
     */
    public static CallLogEntry currentCall = null;


    private AuthenticationManager authListener = null;

    private BalanceManager balanceListener = null;

    /**
     * Created per call by initCallTimer and shut down and cleared when ERegistered ends the call,
     * so it is null between calls.
     */
    public AudioControl callTimer;
    
    public CallController() {
    	//initialize class variables
        CallController.library = CksNativeLibrary.getInstance();
        if (CallController.library != null) {
        	
            CallController.library.addStatusListener(this);
           
            this.authListener = new AuthenticationManager(CallController.library);
            CallController.library.addAuthResponseListener(this.authListener);
            this.balanceListener = new BalanceManager();
            CallController.library.addBalanceListener(this.balanceListener);
        }
    }

    /**
     * Quietly skipped when no call timer exists, for example before ECalling or ECallReceiving.
     */
    private void notifyTimer(final int mode) {
        if (this.callTimer != null) {
        	this.callTimer.setMode(mode);
        }
    }
    
  
    public final void callNumber(final String number) {
        // Each dial runs on its own thread, so the contact lookup and the library call stay off
        // the caller's thread.
        new Thread(new CallNumberTask(this, number)).start();
    }

    /**
     * type above 1 means an outgoing call; any other value logs it as missed until it is
     * established as incoming. connectTime -1 marks a call that never connected.
     */
    public static void startCall(int type, String number) {
    	currentCall = null;
    	
    	currentCall = new CallLogEntry();
		currentCall.timerBase = 0;
		currentCall.name = "";
		
		currentCall.number = (number == null) ? "" : number;
		
		currentCall.duration = 0;
		currentCall.date = Calendar.getInstance().getTimeInMillis();
		currentCall.connectTime = -1;
		
		// Example: CallNumberTask passes 2 and gets OUTGOING_TYPE; ECallReceiving passes -2 and
		// gets MISSED_TYPE.
		if(type > 1)  //dialed
			currentCall.type = CallLog.Calls.OUTGOING_TYPE;
		else
			currentCall.type = CallLog.Calls.MISSED_TYPE;
			
		
		// Looks up the contact display name only for a non-empty number and needs
		// CallEventReceiver.appContext set; with no match the name stays empty.
		if(number != null && (!number.equals(""))) {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	        Cursor cursor = CallEventReceiver.appContext.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
	        
	        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
	        	if(!cursor.getString(0).equals(""))
	        		currentCall.name = cursor.getString(0);
	        }
	        
	        // The cursor is closed whether or not a row matched.
	        if(cursor != null)
	        	cursor.close();
		}
    }
    
    public static void connectionEstablished() {
        if (CallController.library != null) {
        	CallController.library.ConnectionStablished();
        }
    }
    
    public static void connectionLost() {
        if (CallController.library != null) {
        	CallController.library.ConnectionLost();
        }
    }
    
    /**
     * Cancels the current call on a background thread
     */
    public static void hangUp() {
        // CancelCallTask does nothing if the library has been released.
        new Thread(new CancelCallTask()).start();
    }
    
    public static void acceptCall() {
        new Thread(new AcceptCallTask()).start();
    }
    
	/**
	 * Nulling the field after stop makes repeat calls harmless and lets ECallReceiving create a
	 * fresh ringtone.
	 */
	public static void stopRingtone() {
		if(ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}
    
    public static void openInCallScreen() {
    	Intent i = new Intent();
		i.setClass(CallEventReceiver.appContext, IncallActivity.class);
	    // NEW_TASK is needed because the activity is started from the application context rather
	    // than from an activity.
	    i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
	    CallEventReceiver.appContext.startActivity(i);
    }
    
    private void initCallTimer() {
        if (CallController.library != null) {
        	// Builds the per-call audio controller over the library; nothing is created when the
        	// library is null.
        	this.callTimer = new AudioLauncher(CallController.library);
        }
    }
    
    /**
     * Cancels the balance timers, then calls connect on the authentication manager;
     * DelayedReleaseTask runs this five seconds after a connection error.
     */
    public final void stopListeners() {
        if (this.balanceListener != null) {
        	this.balanceListener.cancelTimers();
        }
        if (this.authListener != null) {
        	this.authListener.connect();
        }
    }
    
    /**
     * Same as stopListeners, except that it asks the authentication manager to force a reconnect.
     */
    public final void resetListeners() {
        if (this.balanceListener != null) {
        	this.balanceListener.cancelTimers();
        }

        if (this.authListener != null) {
        	this.authListener.forceReconnect();
        }
    }

    private StateListener stateListener;
    
    public final void setStateListener(StateListener listener) {
    	this.stateListener = listener;
    }
    
    /**
     * Synchronized with onState; a state is dropped when no listener is set.
     */
    public final synchronized void dispatchState(CallState s, String message) {
    	if(stateListener != null)
			stateListener.onStateChanged(s, message);
    }

    /**
     * Detaches both managers and releases the library, then resets state, flags, balance and
     * current call and drops the listener, so the static helpers do nothing until a new controller
     * exists.
     */
    public final void shutdown() {
        if (this.authListener != null) {
        	this.authListener.removeListener();
        	this.authListener = null;
        }
        if (this.balanceListener != null) {
        	this.balanceListener.cancelTimers();
        	this.balanceListener = null;
        }
        if(CallController.library != null)
        {
            CallController.library.onExit();
        	CallController.library = null;
        }

        //reset class varaibles
        state = CallState.EAccessPoint;
        stateMessage = "";
        
		CallController.inCall     = false; //incall like outgoing call, "tring to call", incoming call..
        
        CallController.incomingCall = false; //incoming call
        
        balance = "";
        
        currentCall = null;
        
        stateListener = null;
    }
    
		@Override
		public final synchronized void onState(CallState s, String message) {
			if(s != CallState.JBalanceReceived) { //balance responses need not be saved here
				state = s;
				stateMessage = message;
			}

			// Stays -1 unless the call becomes established in this invocation, and is sent to the
			// service as the timer base.
			long dialTime = -1;
				
			switch (s) {
				case EAuthenticating: {
					this.dispatchState(s, message);
					break;
				}
				case EAuthenticationError: {
					this.dispatchState(s, message);
					break;
				}
				case ERegistering: {
					this.dispatchState(s, message);
					break;
				}
				case ERegistered: {
				    this.dispatchState(s, message);
				    // Registration while a call is in progress means that call has ended;
				    // otherwise this is only a registration.
				    if(inCall) {
			    		inCall = false;
						incomingCall = false; //reset this in any case
						stopRingtone();
						//reset any active audio variables
						if(callTimer != null) {
				    		callTimer.shutdown();
				    		callTimer = null;
				    	}
						
						//save it only if dialing was started earlier
	            		if(currentCall.connectTime > 0) {
	            			// Example: connected at 1,000 ms and ended at 61,000 ms gives 60,000
	            			// ms; a call that never connected keeps connectTime -1 and duration 0.
	            			long duration = (Calendar.getInstance()).getTimeInMillis() - currentCall.connectTime;
	            			currentCall.duration = duration;
	            		}
	            		
	            		
	                	// The entry is logged even when never connected, so an unanswered incoming
	                	// call stays MISSED_TYPE.
	                	CallLogDao callLogDao = new CallLogDao(CallEventReceiver.appContext);
	                	callLogDao.open();
	                	callLogDao.insert(currentCall);
	                	callLogDao.close();
	            
	            		//bring the in-call screen to the foreground
	            		openInCallScreen();
					}
						
				    // Balance polling restarts on every registration, whether or not a call just
				    // ended.
				    if (this.balanceListener != null) {
				    	this.balanceListener.startPolling();
				    }
				    
				    break;
				}
				case EUnregistered: {
					this.dispatchState(s, message);
					break;
				}
				case ECalling: {
					inCall = true;
					// For an outgoing call the audio controller is created here, before the call
					// is established.
					initCallTimer();
					openInCallScreen();
					break;
				}
				case ERinging: {
					inCall = true;

					openInCallScreen();
	                // Sends mode 2 and then -2, the same pair ECallEstablished sends.
	                this.notifyTimer(2);
	                this.notifyTimer(-2);
					break;
				}
				case ECallReceiving: {
					inCall = true;
					incomingCall = true;
					
					// Forces normal audio mode and reads the ring stream volume; at volume 0 no
					// ringtone plays.
					AudioManager audioManager = (AudioManager) CallEventReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
		        	audioManager.setMode(AudioManager.MODE_NORMAL);
		        	int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
	        		
	        		//play the default ringtone
		            if(ringVolume > 0) {
		        		String uriStr = Settings.System.DEFAULT_RINGTONE_URI.toString();
		        		if(!TextUtils.isEmpty(uriStr)) {
		        			ringtone = null;
		        			
		        			ringtone = RingtoneManager.getRingtone(CallEventReceiver.appContext, Uri.parse(uriStr));
		        			
		        			if (ringtone != null)
		        				ringtone.play();
		        		}
	        		}

					// The message carries the caller's number; type -2 logs the call as missed
					// until ECallEstablished changes it.
					startCall(-2, message);
					
					initCallTimer();
					openInCallScreen();
					break;
				}
				case ECallEstablished: {
					// Ignored unless a call is in progress; the connectTime set here is what lets
					// ERegistered compute a duration.
					if(inCall) {
						stopRingtone();
	            		
	            		currentCall.connectTime = (Calendar.getInstance()).getTimeInMillis();
	            		// timerBase holds the elapsed-realtime base so the service timer is not
	            		// affected by wall-clock changes.
	            		currentCall.timerBase = SystemClock.elapsedRealtime();
	            		if(incomingCall) {
		                   currentCall.type = CallLog.Calls.INCOMING_TYPE;
		                }
	            		
	            		AudioState.mode = 1;
	            		
	            		// Mode 2 is sent only if the timer is not already encoding, and -2 only if
	            		// it is not already decoding.
	            		if(this.callTimer != null && (!this.callTimer.isEncoding()))
	            			this.notifyTimer(2);
	    				if(this.callTimer != null && (!this.callTimer.isDecoding()))
	    					this.notifyTimer(-2);

	    				// The service then gets the elapsed-realtime base instead of -1.
	    				dialTime = currentCall.timerBase;
	    				
	    				//bring the in-call screen to the foreground
	    				openInCallScreen();
					}
				
    				break;
				}
				case EConnectionError: {
					this.dispatchState(s, message);
					//stop the listeners after a 5 second delay
					Thread t = new Thread(new DelayedReleaseTask(this));
					t.start();
					break;
				}
				case JBalanceReceived: {
					// A balance response cancels any pending balance timers, even if it is then
					// ignored.
					if(this.balanceListener != null) 
	    				this.balanceListener.cancelTimers();
					
					// Messages over 20 characters are dropped; a 5-character message is stored and
					// dispatched, while a 40-character one is ignored.
					if(message.length() <= 20) {
						this.dispatchState(s, message);
						
						balance = message;
					}
					//else do nothing
					break;
				}
				default: {
					break;
				}
			}
		
			//Start background service
			if(CallEventReceiver.appContext != null) {
				Intent serviceIntent = new Intent(CallEventReceiver.appContext, FreeDialerService.class);
				serviceIntent.putExtra("state", s.ordinal());
				serviceIntent.putExtra("base", dialTime);
				CallEventReceiver.appContext.startService(serviceIntent);
			}
	
		}

}

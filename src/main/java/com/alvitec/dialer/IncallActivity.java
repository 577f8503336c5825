/*
 * In-call screen driven by the static state in CallController. onCreate wires six buttons and
 * resets the per-call flags. onResume maps the call state through a lazily built table to a status
 * text, the accept button or the call timer, then switches to a red "Disconnected" view once no
 * call is active. Clicks hang up, accept, or toggle speaker, Bluetooth SCO, mute and the DTMF pad,
 * and speaker and Bluetooth are each blocked while the other's static flag is on. The
 * bright-screen wake lock and the disabled keyguard last only from onStart to onStop.
 */
package com.alvitec.dialer;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.component.CallState;
import com.alvitec.dialer.audio.VolumeKeys;
import com.alvitec.dialer.view.Dtmfpad;

public class IncallActivity extends Activity implements View.OnClickListener {
	/**
	 * Indexed by CallState ordinal; each entry is the case number used in onResume, or 0 for a
	 * constant missing at run time.
	 */
	private static int[] stateOrdinals = null;
	private Button acceptCallButton;
	private AudioManager audioManager;
	Chronometer callTimer;
	private Button endCallButton;
	private Dtmfpad dtmfPad;
	/**
	 * IncallHandler gets a reference to this activity; onResume sends it message 0 half a second
	 * after a call ends.
	 */
	final Handler handler = new IncallHandler(this);
	private KeyguardManager.KeyguardLock keyguardLock;
	private int lastKeyState = -1;
	private TextView nameView;
	private TextView numberView;
	private PowerManager.WakeLock wakeLock;
	private ImageButton speakerButton;
	private ImageButton dtmfButton;
	private ImageButton micButton;
	private ImageButton bluetoothButton;
	private boolean muted;
	public static boolean bluetoothOn = false;
	public static boolean speakerOn = false;
	boolean timerStarted;
	TextView stateView;

	// lazily built map from a call state's ordinal to its switch case index
	private static int[] getStateOrdinals() {
		// Each entry has its own try, so a missing constant leaves its slot at 0 without failing
		// the rest; e.g. ECallEstablished, ordinal 9, gets 10.
		int[] stateOrdinals = IncallActivity.stateOrdinals;
		if (stateOrdinals == null) {
			stateOrdinals = new int[CallState.values().length];
			try {
				stateOrdinals[CallState.EAccessPoint.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				stateOrdinals[CallState.EAuthenticating.ordinal()] = 2;
			} catch (NoSuchFieldError e2) {
			}
			try {
				stateOrdinals[CallState.EAuthenticationError.ordinal()] = 3;
			} catch (NoSuchFieldError e3) {
			}
			try {
				stateOrdinals[CallState.ECallEstablished.ordinal()] = 10;
			} catch (NoSuchFieldError e4) {
			}
			try {
				stateOrdinals[CallState.ECallReceiving.ordinal()] = 9;
			} catch (NoSuchFieldError e5) {
			}
			try {
				stateOrdinals[CallState.ECalling.ordinal()] = 7;
			} catch (NoSuchFieldError e6) {
			}
			try {
				stateOrdinals[CallState.EConnectionError.ordinal()] = 14;
			} catch (NoSuchFieldError e7) {
			}
			try {
				stateOrdinals[CallState.EPaused.ordinal()] = 11;
			} catch (NoSuchFieldError e8) {
			}
			try {
				stateOrdinals[CallState.EReconnecting.ordinal()] = 13;
			} catch (NoSuchFieldError e9) {
			}
			try {
				stateOrdinals[CallState.ERegistered.ordinal()] = 5;
			} catch (NoSuchFieldError e10) {
			}
			try {
				stateOrdinals[CallState.ERegistering.ordinal()] = 4;
			} catch (NoSuchFieldError e11) {
			}
			try {
				stateOrdinals[CallState.ERinging.ordinal()] = 8;
			} catch (NoSuchFieldError e12) {
			}
			try {
				stateOrdinals[CallState.EStateInvalid.ordinal()] = 12;
			} catch (NoSuchFieldError e13) {
			}
			try {
				stateOrdinals[CallState.EUnregistered.ordinal()] = 6;
			} catch (NoSuchFieldError e14) {
			}
			try {
				stateOrdinals[CallState.JBalanceReceived.ordinal()] = 15;
			} catch (NoSuchFieldError e15) {
			}
			try {
				stateOrdinals[CallState.JContact.ordinal()] = 16;
			} catch (NoSuchFieldError e16) {
			}
			IncallActivity.stateOrdinals = stateOrdinals;
		}
		return stateOrdinals;
	}

	@Override
	public void onClick(View view) {
		boolean newState = true;
		// Every click is ignored while the pad is visible, the DTMF button included, so a visible
		// pad is hidden through onKeyDown rather than its button.
		if (dtmfPad.getVisibility() != View.VISIBLE) {
			switch (view.getId()) {
			case R.id.button_end_call:
				CallController.hangUp();
				return;
			case R.id.button_accept_call:
				acceptCallButton.setVisibility(View.GONE);
				CallController.acceptCall();
				return;
			case R.id.speaker:
				// The speaker toggles only with Bluetooth off and a call established or ringing;
				// the icon is picked from the old value before the flag flips.
				if (!bluetoothOn
						&& (CallController.state == CallState.ECallEstablished || CallController.state == CallState.ERinging)) {
					if (speakerOn) {
						speakerButton.setImageResource(R.drawable.incall_speaker2);
					} else {
						speakerButton.setImageResource(R.drawable.incall_speaker);
					}
					// newState starts true, so this amounts to speakerOn = !speakerOn.
					if (speakerOn) {
						newState = false;
					}
					speakerOn = newState;
					return;
				}
				return;
			case R.id.dtmf:
				if (CallController.state == CallState.ECallEstablished) {
					if (dtmfPad.getVisibility() == View.GONE) {
						dtmfPad.setVisibility(View.VISIBLE);
						return;
					} else {
						dtmfPad.setVisibility(View.GONE);
						return;
					}
				}
				return;
			case R.id.btooth:
				// Mirror rule: Bluetooth toggles only with the speaker off and a call established
				// or ringing.
				if (!speakerOn
						&& (CallController.state == CallState.ECallEstablished || CallController.state == CallState.ERinging)) {
					if (bluetoothOn) {
						audioManager.stopBluetoothSco();
						bluetoothOn = false;
						bluetoothButton.setImageResource(R.drawable.incall_btooth2);
						return;
					}
					audioManager.stopBluetoothSco();
					audioManager.startBluetoothSco();
					bluetoothOn = true;
					bluetoothButton.setImageResource(R.drawable.incall_btooth);
					return;
				}
				return;
			case R.id.mic:
				if (CallController.state == CallState.ECallEstablished) {
					// Mute goes to the native library first, then the icon changes, and muted
					// flips the same way as speakerOn.
					if (muted) {
						CallController.library.SetMute(false);
						micButton.setImageResource(R.drawable.incall_mic2);
					} else {
						CallController.library.SetMute(true);
						micButton.setImageResource(R.drawable.incall_mic);
					}
					if (muted) {
						newState = false;
					}
					muted = newState;
					return;
				}
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Marks the call timer as started, so that it is not started twice.
	 */
	final void onCallConnected() {
		timerStarted = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen shows over the keyguard and ignores cheek touches; the title feature is
		// requested before setContentView, as Android requires.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incall_layout);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		dtmfPad = (Dtmfpad) findViewById(R.id.dtmfpad);
		callTimer = (Chronometer) findViewById(R.id.callElapsed);
		nameView = (TextView) findViewById(R.id.incall_name);
		numberView = (TextView) findViewById(R.id.incall_number);
		stateView = (TextView) findViewById(R.id.incall_state);
		endCallButton = (Button) findViewById(R.id.button_end_call);
		acceptCallButton = (Button) findViewById(R.id.button_accept_call);
		speakerButton = (ImageButton) findViewById(R.id.speaker);
		dtmfButton = (ImageButton) findViewById(R.id.dtmf);
		micButton = (ImageButton) findViewById(R.id.mic);
		bluetoothButton = (ImageButton) findViewById(R.id.btooth);
		endCallButton.setOnClickListener(this);
		acceptCallButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		dtmfButton.setOnClickListener(this);
		bluetoothButton.setOnClickListener(this);
		micButton.setOnClickListener(this);
		// speakerOn and bluetoothOn are static, so each new screen starts with both cleared,
		// whatever an earlier one left.
		timerStarted = false;
		muted = false;
		speakerOn = false;
		bluetoothOn = false;
		if (CallController.currentCall != null) {
			nameView.setText(CallController.currentCall.name);
			numberView.setText(CallController.currentCall.number);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true consumes the key and false leaves it to the system. Code 4 is consumed even when
		// the pad is already hidden, and codes 24 and 25 both go to VolumeKeys.
		boolean result = true;
		switch (keyCode) {
		case 4:
			if (dtmfPad.getVisibility() == View.VISIBLE) {
				dtmfPad.setVisibility(View.GONE);
				break;
			}
			break;
		case 24:
			VolumeKeys.handle(keyCode);
			break;
		case 25:
			VolumeKeys.handle(keyCode);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cases follow the table: 7 is ECalling, 8 ERinging, 9 ECallReceiving with the accept
		// button, and 10 ECallEstablished; other states keep the old text. E.g. ERinging, ordinal
		// 7, reads entry 8 and shows "Ringing...".
		switch (getStateOrdinals()[CallController.state.ordinal()]) {
		case 7:
			stateView.setText("Calling...");
			break;
		case 8:
			stateView.setText("Ringing...");
			break;
		case 9:
			stateView.setText("Ringing...");
			acceptCallButton.setVisibility(View.VISIBLE);
			break;
		case 10:
			if (CallController.currentCall != null) {
				// timerStarted keeps a later resume from restarting the chronometer. Its base is
				// the call's stored start time, so elapsed time counts from the call, not from
				// this screen.
				if (!timerStarted) {
					callTimer.setTextColor(Color.BLACK);
					callTimer.setBase(CallController.currentCall.timerBase);
					callTimer.start();
					timerStarted = true;
				}
				stateView.setText("Connected");
				break;
			}
			break;
		}
		// Checked after the switch so that an ended call overrides any text set above.
		if (!CallController.inCall) {
			stateView.setTextColor(Color.RED);
			stateView.setText("Disconnected");
			callTimer.stop();
			if (bluetoothOn) {
				audioManager.stopBluetoothSco();
			}
			// The static audio flags are cleared so the next call starts with neither route marked
			// on.
			handler.sendEmptyMessageDelayed(0, 500);
			speakerOn = false;
			bluetoothOn = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new wake lock is made on every start and released in onStop; ACQUIRE_CAUSES_WAKEUP
		// turns the screen on if it was off.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "PlDialer.PWLock");
		wakeLock.acquire();
		keyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("PlDialer.KYLock");
		keyguardLock.disableKeyguard();
		// Restarts the timer that onStop stopped, but only if an earlier onResume started it,
		// since onStart runs first.
		if (callTimer != null && CallController.currentCall != null
				&& timerStarted) {
			callTimer.setBase(CallController.currentCall.timerBase);
			callTimer.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both are nulled so the next onStart builds fresh ones.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		if (callTimer != null) {
			callTimer.stop();
		}
	}
}

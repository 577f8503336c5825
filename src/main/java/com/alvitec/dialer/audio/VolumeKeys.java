/*
 * Turns a volume key code into a one-step change of the voice-call stream and shows the system
 * volume UI.
 */
package com.alvitec.dialer.audio;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.alvitec.dialer.CallEventReceiver;

/**
 * The volume keys raise and lower the call's volume.
 */
public final class VolumeKeys {
	public static void handle(int keyCode) {
		AudioManager audioManager = (AudioManager) CallEventReceiver.appContext.getSystemService(Context.AUDIO_SERVICE);
		// Any key code other than volume-up lowers the volume.
		int direction = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
		audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
	}
}

package com.alvitec.dialer.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alvitec.dialer.CallController;

/**
 * The in-call keypad: each key sends its digit to the engine, with * as 10 and # as 11, which are
 * also the keys' DTMF tones.
 */
public class Dtmfpad extends Dialpad implements OnDialpadKeyListener {

	public Dtmfpad(Context context, AttributeSet attrs) {
		// Only the first 12 keys, the digits with * and #, so every key has a DTMF tone.
		super(context, attrs, 12);
		setOnDialpadKeyListener(this);
	}

	@Override
	public void onClick(int key, int tone) {
		if (CallController.library != null) {
			// Sends the tone, not the key code; nothing is sent while no library is loaded.
			CallController.library.SendDtmf(tone);
		}
	}
}

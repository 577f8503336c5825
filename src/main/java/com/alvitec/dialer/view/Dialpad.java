/*
 * Builds a keypad of plain buttons in rows of three. Each button is tagged with its index into
 * three parallel tables: its label, its key code and its DTMF tone. A click reads the tag and
 * passes that key code and tone to the registered listener. A subclass can pass a smaller key
 * count so that only the first keys are shown.
 */
package com.alvitec.dialer.view;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The dialer's keypad: each key shows its word and reports its key code and DTMF tone.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {
	private static final String[] WORDS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#",
			"+", "Dial", "Del", "Clear", "Add" };
	/**
	 * Indexed in step with WORDS, so all three tables must keep the same length and order. The
	 * negative values belong to the buttons from Dial on, which have no KeyEvent code.
	 */
	private static final int[] KEYS = { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
			KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0,
			KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_PLUS, -15624, -110324, -110323, -1324 };
	/**
	 * The +, Dial, Del, Clear and Add keys have -1, meaning they have no tone.
	 */
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P, -1, -1, -1, -1, -1 };

	private OnDialpadKeyListener listener;

	public Dialpad(Context context, AttributeSet attrs) {
		this(context, attrs, WORDS.length);
	}

	/** Lays out the first keyCount keys in rows of three. */
	protected Dialpad(Context context, AttributeSet attrs, int keyCount) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// A new row starts at indices 0, 3, 6 and so on, so row is always set before the first key
		// is added to it. With 17 keys the last row holds only Clear and Add.
		LinearLayout row = null;
		for (int index = 0; index < keyCount; index++) {
			if (index % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Button key = new Button(context);
			key.setText(WORDS[index]);
			key.setTag(index);
			key.setOnClickListener(this);
			// A width of 0 with weight 1 splits each row evenly among its keys.
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnDialpadKeyListener(OnDialpadKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View key) {
		// The tag is the boxed index set in the constructor.
		int index = (Integer) key.getTag();
		if (listener != null) {
			listener.onClick(KEYS[index], TONES[index]);
		}
	}
}

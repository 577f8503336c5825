package com.alvitec.dialer.view;

/**
 * Receives a Dialpad key's code and its DTMF tone (-1 where it has none).
 */
public interface OnDialpadKeyListener {
	/**
	 * key is negative for Dial, Del, Clear and Add, which also have tone -1.
	 */
	public void onClick(int key, int tone);
}

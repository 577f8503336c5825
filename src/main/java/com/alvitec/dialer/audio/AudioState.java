package com.alvitec.dialer.audio;

/**
 * The call's audio mode, set to 1 once a call is established.
 */
public final class AudioState {
	/**
	 * Static, so one value for the whole process, not per call.
	 */
	public static int mode;
}

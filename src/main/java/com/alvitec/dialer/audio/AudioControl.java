/*
 * Declares commands to shut down or set a mode, plus encoding and decoding status queries.
 */
package com.alvitec.dialer.audio;

public interface AudioControl {

	// Commands
	public abstract boolean shutdown();

	public abstract boolean setMode(int mode);

	// Status
	public abstract boolean isEncoding();

	public abstract boolean isDecoding();

}

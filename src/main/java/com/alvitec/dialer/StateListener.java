/*
 * Callback that receives call states and messages from CallController.
 */
package com.alvitec.dialer;

import com.component.CallState;

public interface StateListener {
	public void onStateChanged(CallState s, String message);
}

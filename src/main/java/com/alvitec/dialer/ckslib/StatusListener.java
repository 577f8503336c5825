/*
 * Receives call-state changes and balance text forwarded from native code.
 */
package com.alvitec.dialer.ckslib;

import com.component.CallState;

public interface StatusListener {
    public void onState(CallState state, String status);
}

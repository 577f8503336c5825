/*
 * Callback shape for receiving an RTP buffer with its length.
 */
package com.alvitec.dialer.ckslib;

public interface RtpListener {
    public void onRtpResponse(byte[] rtpbuffer, int length);
}

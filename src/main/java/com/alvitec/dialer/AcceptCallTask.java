/*
 * Background job that stops the ringtone and then has the native library answer the call, if the
 * library is loaded.
 */
package com.alvitec.dialer;

final class AcceptCallTask implements Runnable {

    @Override
    public final void run() {
    	CallController.stopRingtone();
        if (CallController.library != null) {
        	CallController.library.AcceptCall();
        }
    }
}

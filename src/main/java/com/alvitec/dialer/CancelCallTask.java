/*
 * Background job that has the native library cancel the current call, if loaded.
 */
package com.alvitec.dialer;

final class CancelCallTask implements Runnable {

    @Override
    public final void run() {
        if (CallController.library != null) {
        	CallController.library.CancelCall();
        }
    }
}

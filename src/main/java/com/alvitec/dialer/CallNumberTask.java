/*
 * Background job for an outgoing call: it creates the outgoing call-log record with startCall,
 * then has the native library dial the number, and skips both if the library is gone.
 */
package com.alvitec.dialer;

final class CallNumberTask implements Runnable {

    final CallController callController;
    private final String number;

    CallNumberTask(final CallController callController, final String s) {
    	this.callController = callController;
        this.number = s;
    }

    @Override
    public final void run() {
        if (CallController.library != null) {
        	CallController.startCall(2, this.number);
            CallController.library.CallToNumber(this.number);
        }
    }
}

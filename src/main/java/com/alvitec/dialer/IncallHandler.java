/*
 * Runs in-call screen updates on the handler's thread for two message codes; any other code is
 * ignored.
 */
package com.alvitec.dialer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class IncallHandler extends Handler {
    final IncallActivity activity;

    IncallHandler(IncallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 0:
                // Code 0 opens BringToFrontActivity and finishes the in-call screen.
                Intent intent = new Intent();
                intent.setClass(activity, BringToFrontActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            case 1:
                // Code 1 starts the call timer once for a live call. The timer is based on the
                // call's own timerBase, so elapsed time counts from when the call started rather
                // than from when this message arrived.
                if(!activity.timerStarted && CallController.currentCall != null) {
                    activity.callTimer.setTextColor(Color.BLUE);
                    activity.callTimer.setBase(CallController.currentCall.timerBase);
                    activity.callTimer.start();
                    activity.onCallConnected();
                    activity.stateView.setText("Connected");
                }
                break;
        }
    }
}

/*
 * Dialog button handler that turns the stored "enable_loop_back" flag on through PrefsHelper,
 * which commits the change synchronously before returning.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.DialogInterface;

final class EnableLoopBackListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    EnableLoopBackListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    	Context context = mainActivity.getApplicationContext();
    	PrefsHelper.putBoolPref(context, "enable_loop_back", true);
    }
}

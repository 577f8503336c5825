/*
 * Dialog button handler that turns the stored "hot_key_enable" flag off through PrefsHelper, which
 * commits the change before returning.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.DialogInterface;

final class DisableHotKeyListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    DisableHotKeyListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    	Context context = mainActivity.getApplicationContext();
    	PrefsHelper.putBoolPref(context, "hot_key_enable", false);
    }
}

/*
 * Dialog button handler that holds the main activity but does nothing on click, so the dialog
 * simply closes.
 */
package com.alvitec.dialer;

import android.content.DialogInterface;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final Main mainActivity;

    CancelClickListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    }
}

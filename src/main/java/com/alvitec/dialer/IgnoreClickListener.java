/*
 * Dialog button handler that keeps the main activity but does nothing when clicked, leaving the
 * dialog to close.
 */
package com.alvitec.dialer;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    IgnoreClickListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    }
}

package com.alvitec.dialer;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    NoOpClickListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    }
}

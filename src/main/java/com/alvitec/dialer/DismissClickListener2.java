package com.alvitec.dialer;

import android.content.DialogInterface;

/**
 * Dialog button that only closes the dialog.
 */
final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Main mainActivity;

    DismissClickListener2(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    }
}

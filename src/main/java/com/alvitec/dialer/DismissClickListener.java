/*
 * Dialog button handler: it always dismisses the dialog and, only when its action is "Success",
 * also finishes the activity that showed it.
 */
package com.alvitec.dialer;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final DemoActivity activity;
    private final String action;

    DismissClickListener(final DemoActivity activity, final String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (action.equals("Success")) {
            dialog.dismiss();
            this.activity.finish();
        } else dialog.dismiss();

    }
}

/*
 * Alert button handler bound to the AuthInfoTask that created it; a click runs no code, so the
 * alert just closes.
 */
package com.alvitec.dialer;

import android.content.DialogInterface;

final class DismissAlertListener implements DialogInterface.OnClickListener {
    final AuthInfoTask parentTask;

    DismissAlertListener(AuthInfoTask authinfotask) {
        this.parentTask = authinfotask;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}

/*
 * Button handler for SettingsFragment alerts that cancels the dialog, whichever button was
 * pressed.
 */
package com.alvitec.dialer.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
    final SettingsFragment fragment;

    DialogCancelListener(SettingsFragment settingsfragment)
    {
        fragment = settingsfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.cancel();
    }
}

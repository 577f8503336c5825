/*
 * Update-dialog button handler that remembers the offered version in the preferences, so
 * DialerSettings.isUpdateNeeded treats that version as handled, and then closes the dialog.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class RememberVersionListener implements DialogInterface.OnClickListener {
    private final String versionName;
    final Main mainActivity;

    RememberVersionListener(Main mainActivity, String versionName) {
        this.mainActivity = mainActivity;
        this.versionName = versionName;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    	Context context = mainActivity.getApplicationContext();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Uses the same key that isUpdateNeeded reads, so the next check for this version shows
        // only a toast.
        editor.putString("lastdialerversionupdate", versionName);
        editor.commit();
        // The dialog is cancelled explicitly after the write.
        arg0.cancel();
    }
}

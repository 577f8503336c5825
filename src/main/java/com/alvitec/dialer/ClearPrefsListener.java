/*
 * Dialog button handler that erases every entry in the default shared preferences and then
 * switches the main activity's tab host to tab index 1.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearPrefsListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    ClearPrefsListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
    	Context context = mainActivity.getApplicationContext();
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = sharedPrefs.edit();
    	editor.clear();
    	// commit writes synchronously, so the preferences are already empty by the time the tab is
    	// switched.
    	editor.commit();
    	mainActivity.tabHost.setCurrentTab(1);
    }
}

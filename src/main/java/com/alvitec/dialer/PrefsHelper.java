/*
 * Static wrappers around the default shared preferences. Each call looks up the preferences again,
 * and missing keys read as 0, false or 0L. Writes use commit, so a value is stored before the call
 * returns.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsHelper
{
    public static int getIntPref(Context context, String name)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A key saved with a different type makes the SharedPreferences getters throw
        // ClassCastException rather than return the default.
        int val = sharedPrefs.getInt(name, 0);
        return val;
    }

    public static void putBoolPref(Context context, String name, boolean value)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(name, value);
        // commit blocks until the write finishes, which callers on the UI thread wait for.
        editor.commit();
    }

    public static boolean getBoolPref(Context context, String name)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean val = sharedPrefs.getBoolean(name, false);
        return val;
    }
    
    public static long getLongPref(Context context, String name)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Used for the two auth server settings, which AuthInfoTask reads as longs.
        long val = sharedPrefs.getLong(name, 0);
        return val;
    }
}

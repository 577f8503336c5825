/*
 * Shared settings holder. The string fields are the keys used with the default shared preferences,
 * so code that reads and code that writes a setting must use the same field. The boolean and
 * pendingServer fields are mutable static state visible process-wide. The two helpers read the
 * no-profile flag and decide whether a store version still needs an update prompt.
 */
package com.alvitec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class DialerSettings {
    public static String server1Pref = "server1";
    public static String server2Pref = "server2";
    public static String localIpPref = "localip";
    public static String localPortPref = "localport";
    public static String localRtpPortPref = "localrtpport";
    public static String sipServerIpPref = "sipserverip";
    public static String sipServerPortPref = "sipserverport";
    public static String vpnIpPref = "vpnip";
    public static String vpnHandshakePortPref = "vpnhandshakeport";
    public static String vpnRtpPortPref = "vpnrtpport";
    public static String rtpBundleSizePref = "rtpbundlesize";
    public static String balanceIpPref = "balanceip";
    public static String balancePortPref = "balanceport";
    public static String ptimePref = "ptime";
    public static String encryptKeyPref = "encryptkey";
    public static String opcodePref = "opcode";
    public static String cacheOpcodePref = "cacheopcode";
    public static String usernamePref = "username";
    public static String passwordPref = "password";
    public static String phoneNoPref = "phoneno";

    public static String echoOption2Pref = "echooption2";
    public static String audioOptionPref = "audiooption";
    /**
     * Not a preference key but a plain static value.
     */
    public static int defaultMode = 1;

    public static String dialerNamePref = "dialername";
    public static String dialerFooterPref = "dialerfooter";
    public static String dialerIvrPref = "dialerivr";
    public static String dialerOpcodeEditPref = "dialeropcodeedit";

    public static String useBalanceServerPref = "bUseBalanceServer";
    public static String dialerBalanceUrlPref = "dialerbalanceurl";

    public static String authTimePref = "authtime";

    public static String onValue = "on";

    public static String noProfilePref = "noprofile";

    /**
     * These flags live only in memory and are reset to these values when the process restarts.
     */
    public static boolean ringing = false;
    public static boolean connected = false;
    public static boolean firstRun = true;
    public static boolean verbose = false;

    public static String pendingServer = null;

    public static boolean isNoProfile(Context context) {
        // A missing key counts as false, so a fresh install has a profile.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(noProfilePref, false);
    }

    public static boolean isUpdateNeeded(Context context, String versionName) {
        String storeDialerVersion = null;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        storeDialerVersion = sharedPrefs.getString("lastdialerversionupdate", null);
        // Returns true when no version has been remembered or the remembered one differs. For
        // example, stored "1.4" with "1.5" gives true, while stored "1.5" with "1.5" gives false
        // and the caller shows only a toast. The comparison ignores case.
        return (storeDialerVersion == null) || storeDialerVersion.isEmpty() || !storeDialerVersion.equalsIgnoreCase(versionName.toLowerCase());
    }
}

/*
 * Collects the stored server settings on a background thread and shows them in a dialog. Before
 * the work starts, a progress dialog kept on the main activity is shown. The work then reads the
 * two auth servers, the VPN and balance addresses, and their ports from the default preferences.
 * The text is built in infoBuilder, and the progress dialog is dismissed before an alert shows
 * that text. Any setting that was never saved reads as 0 and is shown in converted form rather
 * than skipped.
 */
package com.alvitec.dialer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alvitec.dialer.deviceinfo.DeviceInfo;

final class AuthInfoTask extends AsyncTask {
    final Main mainActivity;
	StringBuilder infoBuilder = null;

    AuthInfoTask(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    protected final Object doInBackground(Object[] args) {
		// A fresh builder on each run keeps text from an earlier run out of the dialog;
		// onPostExecute reads it only after this method has returned.
		infoBuilder = new StringBuilder();
		
		// The auth servers are stored as longs and converted with longToIp, while the VPN and
		// balance hosts below are ints converted with intToIp.
		long longVal = PrefsHelper.getLongPref(mainActivity.getApplicationContext(), DialerSettings.server1Pref);
		String hostname = DeviceInfo.longToIp(longVal);
		infoBuilder.append("Auth Ip 1 : ");
		infoBuilder.append(hostname);
		infoBuilder.append("\n");
		
		longVal = PrefsHelper.getLongPref(mainActivity.getApplicationContext(), DialerSettings.server2Pref);
		hostname = DeviceInfo.longToIp(longVal);
		infoBuilder.append("Auth Ip 2 : ");
		infoBuilder.append(hostname);
		infoBuilder.append("\n");

		int intValue = PrefsHelper.getIntPref(mainActivity.getApplicationContext(), DialerSettings.vpnIpPref);
		hostname = DeviceInfo.intToIp(intValue);
		infoBuilder.append("Vpn Ip : ");
		infoBuilder.append(hostname);
		intValue = PrefsHelper.getIntPref(mainActivity.getApplicationContext(), DialerSettings.vpnHandshakePortPref);
		// The port goes on the same line as the host, giving a line of the form "Vpn Ip :
		// <host>:<port>".
		infoBuilder.append(":"+intValue);
		infoBuilder.append("\n");
		
		intValue = PrefsHelper.getIntPref(mainActivity.getApplicationContext(), DialerSettings.balanceIpPref);
		hostname = DeviceInfo.intToIp(intValue);
		infoBuilder.append("Balance Ip : ");
		infoBuilder.append(hostname);
		intValue = PrefsHelper.getIntPref(mainActivity.getApplicationContext(), DialerSettings.balancePortPref);
		// The balance line is the last one and gets no trailing newline.
		infoBuilder.append(":"+intValue);
    	
        return null;
    }

    protected final void onPostExecute(Object o) {
		if(mainActivity.progressDialog != null) {
    		mainActivity.progressDialog.dismiss();
    		// Clearing the shared reference lets onPreExecute build a new progress dialog on the
    		// next run.
    		mainActivity.progressDialog = null;
        }
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setMessage(infoBuilder.toString())
			   .setCancelable(true)
    		   .setPositiveButton("Ok", new DismissAlertListener(this))
    		   .create()
    		   .show();
    }

    protected final void onPreExecute() {
        // A progress dialog left on the activity by other code is reused rather than replaced.
        if(mainActivity.progressDialog == null) {
            mainActivity.progressDialog = new ProgressDialog(mainActivity);
            mainActivity.progressDialog.setCancelable(true);
        }
        mainActivity.progressDialog.show();
    }
}

/*
 * Handles messages for the main activity. Code 2 carries the version string found by
 * VersionCheckTask and decides between an update dialog and a short toast. Code 3 only obtains the
 * native library instance. After any message, pending messages with the same code are dropped.
 */
package com.alvitec.dialer;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alvitec.dialer.ckslib.CksNativeLibrary;
import com.alvitec.dialer.deviceinfo.DeviceInfo;

final class MainHandler extends Handler {
    final Main mainActivity;

    MainHandler(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        int i = msg.what;
        String versionStr = "";
        if(msg.obj != null)
            versionStr = (String)msg.obj;
        switch(i) {
            case 2:
                // The store version must have at least two numeric parts separated by dots;
                // otherwise parsing throws. With store "2.3" and local [2,1], the major check
                // fails, but 2>=2 and 3>1 passes. With store "1.9" and local [2,0], both checks
                // fail and nothing is shown.
                String[] versions = versionStr.split("\\.");
                int storeMajorVersion = Integer.parseInt(versions[0]);
                int storeMinorVersion = Integer.parseInt(versions[1]);
                int[] localVersions = DeviceInfo.getVersionNumbers(mainActivity);
                if(storeMajorVersion > localVersions[0] || (storeMajorVersion >= localVersions[0] && storeMinorVersion > localVersions[1])) {
                    // A version the user chose to remember gets only a toast, not the dialog.
                    boolean isUpdate = DialerSettings.isUpdateNeeded(mainActivity.getApplicationContext(), versionStr);
                    if(isUpdate)
                        mainActivity.showUpdateDialog(versionStr);
                    else
                        Toast.makeText(mainActivity.getApplicationContext(), "New Version Available!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                // The returned instance is discarded.
                CksNativeLibrary.getInstance();
                break;
        }
        // Queued duplicates of the same code are removed, so one version result is not handled
        // twice.
        super.removeMessages(i);
    }
}

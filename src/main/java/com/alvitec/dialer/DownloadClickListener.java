/*
 * Handles a dialog button by opening a market: link to the page of the activity's own package.
 */
package com.alvitec.dialer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The update dialog's Download button: opens the app's store page.
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    final Main mainActivity;

    DownloadClickListener(Main mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If no app can open market: links, the ActivityNotFoundException is caught and the click
        // does nothing.
        try {
            Intent market = new Intent(Intent.ACTION_VIEW);
            market.setData(Uri.parse("market://details?id=" + mainActivity.getPackageName()));
            mainActivity.startActivity(market);
        } catch (ActivityNotFoundException anfe) {
        }
    }
}

/*
 * Looks up the app's version on its store page in the background and, when one is found, posts it
 * as message 2 to the main activity's handler. MainHandler then compares that version with the
 * installed one.
 */
package com.alvitec.dialer;

import android.os.AsyncTask;
import android.os.Message;

import org.jsoup.Jsoup;

public final class VersionCheckTask extends AsyncTask {
    final Main mainActivity;

    public VersionCheckTask(Main main) {
	super();
        this.mainActivity = main;
	}

	// Reads the version shown on the app's store page; null if it cannot be read.
	private String fetchStoreVersion() {
        String newVersion = null;
        String filter = "https://play.google.com/store/apps/details?id=";
        try {
            // The first element marked with the softwareVersion item property holds the version
            // text.
            newVersion = Jsoup.connect(filter + mainActivity.getPackageName().trim() + "")
                    .get()
                    .select("[itemprop=softwareVersion]")
                    .first()
                    .text();
        } catch (Exception e) {
            // Any network or parse failure, including a page with no matching element, returns
            // null.
            return null;
        }
        return newVersion;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchStoreVersion();
    }

    @Override
    public final void onPostExecute(Object latestVersion) {
        super.onPostExecute((String)latestVersion);
    	// A null result sends no message, so a failed check shows nothing.
    	if(latestVersion != null) {
        	Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = latestVersion;
            // The message is delivered after a 2500 ms delay.
            mainActivity.handler.sendMessageDelayed(msg, 2500);
        }
    }
}

/*
 * Close callback that shuts the app down in order: it stops the dialer service and controller,
 * clears the log, finishes the activity, and exits the application.
 */
package com.alvitec.dialer;

import com.alvitec.dialer.ckslib.CksLogger;
import com.alvitec.dialer.view.CloseCallback;

final class MainCloseListener implements CloseCallback {
	final Main mainActivity;

  MainCloseListener(Main mainActivity) {
      this.mainActivity = mainActivity;
  }

  @Override
	public final void onClose() {
		CallEventReceiver.stopDialer();
		CksLogger.clearLog();
		mainActivity.finish();
		mainActivity.exitApplication();
	}
}

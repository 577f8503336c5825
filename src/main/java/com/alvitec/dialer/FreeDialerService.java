/*
 * Background service that, on creation, registers one receiver for connectivity, data-state and
 * phone-state broadcasts and holds a partial wake lock and a high-performance Wi-Fi lock. Each
 * start command turns a state code and a call start time from the intent extras into an ongoing
 * notification under one fixed id. onDestroy unregisters the receiver, cancels that notification
 * and releases both locks.
 */
package com.alvitec.dialer;

import app.notification.NotificationBuilder;
import app.notification.NotificationHelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.RemoteViews;

public class FreeDialerService extends Service {

	/**
	 * Public static flag, set true after each handled start command and false on create and on
	 * destroy.
	 */
	public static boolean isRunning = false;
	CallEventReceiver phoneReceiver;
	PowerManager.WakeLock wakeLock;
	WifiManager.WifiLock wifiLock;
	NotificationManager notificationManager;
	NotificationBuilder notificationBuilder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = false;
		// Fills the shared context only if nothing set it yet; the lock managers and the
		// notification intent read it.
		if (CallEventReceiver.appContext == null) {
			CallEventReceiver.appContext = this;
		}
		IntentFilter intentFilter = null;
		// phoneReceiver starts null, so this block runs once per instance, and the locks are
		// created only when the receiver is.
		if (phoneReceiver == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
			intentFilter.addAction("android.intent.action.PHONE_STATE");
			phoneReceiver = new CallEventReceiver();
			registerReceiver(phoneReceiver, intentFilter);
			if (wakeLock == null && wifiLock == null) {
				PowerManager powerManager = (PowerManager) CallEventReceiver.appContext
						.getSystemService(Context.POWER_SERVICE);
				WifiManager wifiManager = (WifiManager) CallEventReceiver.appContext
						.getSystemService(Context.WIFI_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"Sipdroid.Receiver");
				wakeLock.acquire();
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
						"Sipdroid.Receiver");
				wifiLock.acquire();
			}
		}
	}

	// use this to start and trigger a service
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		try {
			if (intent != null && intent.getExtras() != null) {
				// Missing extras read as 0, and a base of 0 hides the call timer.
				int value = intent.getExtras().getInt("state");
				long base = intent.getExtras().getLong("base");
				String state = com.component.CallState.describe(value);
				// Codes without a label give an empty string, and then the notification is left
				// unchanged.
				if (state != null && state.length() > 0) {
					showNotification(state, base);
				}
			} else {
				// A sticky restart delivers a null intent, which lands here and shows empty text
				// with no timer.
				showNotification("", -1);
			}
		} catch (Exception e) {
		}
		// Exceptions from the notification path are swallowed, so the service still marks itself
		// running.
		FreeDialerService.isRunning = true;
		return Service.START_STICKY;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (phoneReceiver != null) {
			unregisterReceiver(phoneReceiver);
			this.phoneReceiver = null;
			FreeDialerService.isRunning = false;
			if (notificationManager != null) {
				notificationManager.cancel(R.string.service_running);
			}
		}

		if (wakeLock != null && wifiLock != null) {
			wakeLock.release();
			wifiLock.release();
		}
	}

	/**
	 * A new RemoteViews is built on every call, but the builder is made once and afterwards only
	 * gets a new content view and title. The fixed id makes each notify replace the previous
	 * notification.
	 */
	private void showNotification(String textToShow, long base) {
		if (this.notificationManager == null) {
			this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		}

		Object localObject;
		RemoteViews localRemoteViews = new RemoteViews(getPackageName(),
				R.layout.layout_notification);
		// base is a chronometer start time on the elapsed-realtime clock; 0 or -1 means no timer.
		if (base > 0) {
			localRemoteViews.setViewVisibility(R.id.callTime, View.VISIBLE);
			localRemoteViews.setChronometer(R.id.callTime, base, null, true);
		} else {
			localRemoteViews.setViewVisibility(R.id.callTime, View.INVISIBLE);
		}

		localRemoteViews.setTextViewText(R.id.dialerState, textToShow);
		if (this.notificationBuilder == null) {
			localObject = new NotificationBuilder(this);
			((NotificationBuilder) localObject).notification.icon = R.drawable.home;
			Intent localIntent = new Intent(CallEventReceiver.appContext,
					Main.class);
			localIntent.setAction("android.intent.action.MAIN");
			localIntent.addCategory("android.intent.category.LAUNCHER");
			Context context = CallEventReceiver.appContext;
			int requestCode = 0;
			Intent intent = localIntent;
			((NotificationBuilder) localObject).contentIntent = PendingIntent.getActivity(context,
					requestCode, intent, 0);
			this.notificationBuilder = ((NotificationBuilder) localObject);
		}
		localObject = this.notificationBuilder;
		((NotificationBuilder) localObject).notification.contentView = localRemoteViews;
		((NotificationBuilder) localObject).contentTitle = textToShow;
		localObject = NotificationHelper.impl().build(this.notificationBuilder);
		// keep the notification from being cleared by the user
		((Notification) localObject).flags = 32;
		notificationManager.notify(R.string.service_running, (Notification) localObject);
	}
}

/*
 * Runs the shared notification controller for each start request: creation initializes the
 * controller singleton with the application context, and every start calls process and then stops
 * itself. Binding is not offered.
 */
package com.lorvibex.ane.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class NotificationService extends Service {
	private static final String LOG_TAG = "LorvibexANE.Notif";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "Notification service created");
		NotificationController.getInstance().initialize(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			Log.d(LOG_TAG, "Notification service request " + startId + " started");
			NotificationController.getInstance().process();
			Log.d(LOG_TAG, "Notification service request " + startId + " processed");
		} finally {
			// Inside finally so the request is ended even if process throws; stopSelf(startId)
			// stops the service only if no newer start arrived.
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "Notification service destroyed");
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

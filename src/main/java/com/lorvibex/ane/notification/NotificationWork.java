/*
 * Runs the same initialize-then-process sequence as the notification service, but in the worker's
 * constructor, so the processing happens when WorkManager builds the worker; doWork itself only
 * reports success.
 */
package com.lorvibex.ane.notification;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationWork extends Worker {
	@Keep
	public NotificationWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		Log.d("LorvibexANE/notif", "NotificationWork started");
		NotificationController.getInstance().initialize(context);
		NotificationController.getInstance().process();
		Log.d("LorvibexANE/notif", "NotificationWork finished");
	}

	@NonNull
	@Override
	public Result doWork() {
		return Result.success();
	}
}

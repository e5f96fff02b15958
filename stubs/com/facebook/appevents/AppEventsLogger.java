// Stand-in for the Facebook SDK's AppEventsLogger (an analytics service): logs each activation.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Application application, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}

	public static void deactivateApp(Application application, String applicationId) {
		Log.d("AppEventsLogger", "deactivateApp " + applicationId);
	}
}

// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): it keeps the app id,
// reports itself initialised at once, and names the one stand-in user that logs in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public interface InitializeCallback {
		void onInitialized();
	}

	public static final String USER_ID = "1000";
	public static final String USER_FIRST_NAME = "Stand";
	public static final String USER_LAST_NAME = "In";

	private static String applicationId;

	public static void setApplicationId(String applicationId) {
		FacebookSdk.applicationId = applicationId;
	}

	public static void sdkInitialize(Context context, InitializeCallback callback) {
		android.util.Log.d("FacebookSdk", "initialized for app " + applicationId);
		callback.onInitialized();
	}
}

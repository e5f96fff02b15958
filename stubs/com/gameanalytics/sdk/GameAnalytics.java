// Stand-in for the GameAnalytics SDK (an analytics service): keeps and logs what it is given.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GameAnalytics {
	private static String build;

	public static void configureBuild(String build) {
		GameAnalytics.build = build;
		Log.d("GameAnalytics", "build " + build);
	}

	public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
		Log.d("GameAnalytics", "initialized build " + build + " with game key " + gameKey + " and secret key " + secretKey);
	}
}

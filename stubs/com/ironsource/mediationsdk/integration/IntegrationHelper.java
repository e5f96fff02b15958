// Stand-in for ironSource's IntegrationHelper (an ad service): logs the check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
	public static void validateIntegration(Activity activity) {
		Log.d("IntegrationHelper", "validating integration of " + activity.getPackageName());
	}
}

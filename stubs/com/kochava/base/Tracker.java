// Stand-in for the Kochava SDK (an analytics service): keeps and logs the configuration given.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public class Tracker {
	public static class Configuration {
		private String appGuid;

		public Configuration(Context context) {
		}

		public Configuration setAppGuid(String appGuid) {
			this.appGuid = appGuid;
			return this;
		}
	}

	private static Configuration configuration;

	public static void configure(Configuration configuration) {
		Tracker.configuration = configuration;
		Log.d("Kochava", "configured with app guid " + configuration.appGuid);
	}
}

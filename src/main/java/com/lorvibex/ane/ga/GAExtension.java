/*
 * Gives script a single "initialize" function that sets up GameAnalytics. Arguments are
 * positional: args[0] is the build string given to configureBuild, and args[1] and args[2] go
 * straight to initializeWithGameKey together with the activity. Failures are logged and never
 * reported back as an event.
 */
package com.lorvibex.ane.ga;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.gameanalytics.sdk.GameAnalytics;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

public class GAExtension extends ContextBase {
	@Override
	public String getTag() {
		return "ga";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		GAExtension extension = this;

		functions.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// configureBuild runs before initializeWithGameKey; a missing argument or
					// failed string conversion throws into the catch, which leaves GameAnalytics
					// partly configured.
					GameAnalytics.configureBuild(args[0].getAsString());
					// Only the build and args[1] are logged; args[2] is not written out.
					log("initialized with version " + args[0].getAsString() +
							", game_key=" + args[1].getAsString());
					GameAnalytics.initializeWithGameKey(extension.getActivity(), args[1].getAsString(), args[2].getAsString());
				} catch (Throwable e) {
					log("exception in initialize: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		return functions;
	}

	/**
	 * This context registers no listeners, so there is nothing to detach.
	 */
	@Override
	public void dispose() {

	}
}

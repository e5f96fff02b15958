/*
 * A context whose function map, built anew on each getFunctions call, has initialize as its only
 * entry; its log lines go under the "inapp" tag and its dispose does nothing.
 */
package com.lorvibex.ane.inapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.ContextBase;

import java.util.HashMap;
import java.util.Map;

public class InappExtension extends ContextBase {
	@Override
	public String getTag() {
		return "inapp";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

		// Does no setup. It only reports readiness with an "init" status event carrying "ok".
		functions.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				dispatchStatusEventAsync("init", "ok");
				return null;
			}
		});
		return functions;
	}

	@Override
	public void dispose() {

	}
}

package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * Takes the app id; the extension sends "init" with "ok" once the SDK is up.
 */
public class InitFunction implements FREFunction {
	private final FacebookExtension extension;

	public InitFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			extension.initialize(args[0].getAsString());
		} catch(Throwable e) {
			extension.log("in initialize: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}

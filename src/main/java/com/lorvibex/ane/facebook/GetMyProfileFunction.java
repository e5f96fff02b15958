/*
 * Hands the extension's profile JSON back to ActionScript as a string object; any throwable on the
 * way is logged with its full stack trace through the extension, and the caller then gets null
 * instead.
 */
package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * Returns the current profile as JSON, {"profile":null} when there is none.
 */
public class GetMyProfileFunction implements FREFunction {
	private final FacebookExtension extension;

	public GetMyProfileFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(extension.getMyProfile());
		} catch(Throwable e) {
			extension.log("in getMyProfile: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}

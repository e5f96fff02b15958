/*
 * Hands the extension's access-token JSON back to ActionScript as a string object; any throwable,
 * from the extension or from building the object, is logged with its stack trace and the caller
 * gets null.
 */
package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

/**
 * Returns the current token as JSON, {"token":null} when there is none.
 */
public class GetAccessTokenFunction implements FREFunction {
	private final FacebookExtension extension;

	public GetAccessTokenFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			return FREObject.newObject(extension.getAccessToken());
		} catch(Throwable e) {
			extension.log("in getAccessToken: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}

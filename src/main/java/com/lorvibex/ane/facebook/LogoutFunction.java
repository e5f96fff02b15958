/*
 * Logs out through the extension when ActionScript calls it and returns nothing; a throwable from
 * the extension is logged with its stack trace rather than passed back to the caller.
 */
package com.lorvibex.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lorvibex.ane.Utils;

public class LogoutFunction implements FREFunction {
	private final FacebookExtension extension;

	public LogoutFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			extension.logout();
		} catch(Throwable e) {
			extension.log("in logout: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}

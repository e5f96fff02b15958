/*
 * Starts a read-permission login through the SDK's shared LoginManager and turns its callback into
 * status events. Each call applies the extension's audience and login behavior, registers a
 * callback bound to this function's one CallbackManager, then starts the login on the extension's
 * activity. Success and cancel both go through dispatchResult; an error sends only its message.
 */
package com.lorvibex.ane.facebook;

import android.util.JsonWriter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorvibex.ane.Utils;

import java.io.StringWriter;
import java.util.Arrays;

/**
 * Logs in with the comma-separated read permissions given. The outcome comes as "login" with
 * {"result":...} (a null result on cancel) or as "login_error" with the message.
 */
public class LoginFunction implements FREFunction {
	private final FacebookExtension extension;
	private final CallbackManager callbackManager = CallbackManager.Factory.create();

	public LoginFunction(FacebookExtension extension) {
		this.extension = extension;
	}

	/**
	 * Wraps whatever writeLoginResult writes in {"result":...}, so a cancel passes null into it;
	 * if writing fails the event is not sent and the failure is only logged.
	 */
	private void dispatchResult(LoginResult loginResult) {
		StringWriter sw = new StringWriter();
		JsonWriter writer = new JsonWriter(sw);
		try {
			writer.beginObject();
			writer.name("result");
			extension.writeLoginResult(writer, loginResult);
			writer.endObject();
			writer.flush();
			extension.dispatchStatusEventAsync("login", sw.toString());
		} catch(Throwable e) {
			extension.log("in login result: " + Utils.ExceptionToString(e));
		}
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.setDefaultAudience(extension.getDefaultAudience());
			loginManager.setLoginBehavior(extension.getLoginBehavior());
			loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					dispatchResult(loginResult);
				}

				@Override
				public void onCancel() {
					dispatchResult(null);
				}

				@Override
				public void onError(FacebookException error) {
					extension.dispatchStatusEventAsync("login_error", error.getMessage());
				}
			});
			// The argument is split on commas with no trimming, so "email,public_profile" gives
			// two permissions and an empty string gives one empty permission.
			loginManager.logInWithReadPermissions(extension.getActivity(), Arrays.asList(args[0].getAsString().split(",")));
		} catch(Throwable e) {
			extension.log("in login: " + Utils.ExceptionToString(e));
		}
		return null;
	}
}

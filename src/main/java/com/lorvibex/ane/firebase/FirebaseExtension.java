/*
 * Connects a script host to Firebase through two named functions that getFunctions returns.
 * "initialize" records this context in the static ActiveInstance, initializes FirebaseApp with the
 * activity's application context and reports "init"/"ok". "query_token" requests the instance ID
 * asynchronously, and its completion listener reports the outcome as an event. onNewToken lets
 * other code push a token through the context returned by GetInstance. dispose clears that static
 * reference only if this context still owns it.
 */
package com.lorvibex.ane.firebase;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.util.HashMap;
import java.util.Map;

public class FirebaseExtension extends ContextBase {
	/**
	 * Set only when the script calls "initialize" and stays null until then, and cleared when
	 * that context is disposed, so callers of GetInstance must handle null.
	 */
	private static FirebaseExtension ActiveInstance = null;

	/**
	 * Static accessor for code that holds no reference to this context, for instance to hand a
	 * token to onNewToken.
	 */
	public static FirebaseExtension GetInstance() {
		return ActiveInstance;
	}

	/**
	 * Uses "new_token", distinct from the "token_ok" reply to query_token, so script can tell a
	 * pushed token from a requested one.
	 */
	public void onNewToken(String token) {
		dispatchStatusEventAsync("new_token", token);
	}

	@Override
	public String getTag() {
		return "firebase";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// Captures this context so that the anonymous FREFunction bodies can store it and reach
		// its activity.
		FirebaseExtension extension = this;

		functions.put("initialize", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					// Stored before initializeApp runs, so the context is reachable through
					// GetInstance even if initialization then throws.
					ActiveInstance = extension;
					log("About to initialize Firebase app");
					FirebaseApp.initializeApp(extension.getActivity().getApplicationContext());

					log("Firebase app initialization done");
					// Sent only when initializeApp returned without throwing; otherwise the catch
					// writes a log line and no "init" event follows.
					dispatchStatusEventAsync("init", "ok");
				} catch (Throwable e) {
					log("exception in initialize: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		functions.put("query_token", new FREFunction() {
			@Override
			public FREObject call(FREContext context, FREObject[] args) {
				try {
					log("querying the token...");
					// This call returns at once and the token arrives later in onComplete, so the
					// function returns null before any result exists.
					FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(Task<InstanceIdResult> task) {
							log("got the token response");

							// A failure sends the exception text under "token_error"; a success
							// sends the token string under "token_ok".
							if (!task.isSuccessful()) {
								dispatchStatusEventAsync("token_error", task.getException().toString());
							} else {
								String freshToken = task.getResult().getToken();
								log("got firebase token " + freshToken);
								dispatchStatusEventAsync("token_ok", freshToken);
							}
						}
					});
				} catch (Throwable e) {
					log("exception in initialize: " + Utils.ExceptionToString(e));
				}
				return null;
			}
		});

		return functions;
	}

	@Override
	public void dispose() {
		// Keeps the disposal of an older context from clearing a newer one that has since replaced
		// it through "initialize".
		if(ActiveInstance == this) {
			ActiveInstance = null;
		}
	}
}

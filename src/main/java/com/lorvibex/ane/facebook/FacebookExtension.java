/*
 * Bridges an AIR app to the Facebook Android SDK: getFunctions maps ActionScript call names to
 * handler objects, and results go back either as return values or as status events. The SDK has to
 * be set up through initialize first, which records the app ID that the lifecycle handler later
 * passes to app-event activation and starts a profile tracker. Graph requests run asynchronously;
 * each gets a numeric id returned at once and echoed in its later graph event. Profile, token,
 * login and error data are serialized to JSON strings with JsonWriter.
 */
package com.lorvibex.ane.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.util.JsonWriter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;
import com.lorvibex.ane.ContextBase;
import com.lorvibex.ane.Utils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookExtension extends ContextBase {
	/**
	 * Set by the constructor, so it holds the most recently created context.
	 */
	public static FacebookExtension Instance;
	
	public FacebookExtension() {
		Instance = this;
	}

	/**
	 * Ids released by finished graph requests, reused last-in first-out before nextRequestId is
	 * advanced.
	 */
	private List<Integer> freeRequestIds = new ArrayList<Integer>();
	/**
	 * Next never-used graph request id; starts at 1 and only grows.
	 */
	private int nextRequestId = 1;
	
	/**
	 * Saved by initialize and reused by the lifecycle handler for app-event activation and
	 * deactivation; null until initialize runs.
	 */
	private String appID;
	
	/**
	 * Login and share settings with their starting values, read and changed only through the
	 * accessors below.
	 */
	private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
	private ShareDialog.Mode defaultShareDialogMode = ShareDialog.Mode.AUTOMATIC;
	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

	public DefaultAudience getDefaultAudience() {
		return defaultAudience;
	}
	public void setDefaultAudience(DefaultAudience defaultAudience) {
		this.defaultAudience = defaultAudience;
	}

	public ShareDialog.Mode getDefaultShareDialogMode() {
		return defaultShareDialogMode;
	}
	public void setDefaultShareDialogMode(ShareDialog.Mode defaultShareDialogMode) {
		this.defaultShareDialogMode = defaultShareDialogMode;
	}

	public LoginBehavior getLoginBehavior() {
		return loginBehavior;
	}
	public void setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
	}

	@Override
	public String getTag() {
		return "facebook";
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		
		functions.put("initialize", new InitFunction(this));
		functions.put("login", new LoginFunction(this));
		functions.put("logout", new LogoutFunction(this));
		functions.put("getAccessToken", new GetAccessTokenFunction(this));
		functions.put("getMyProfile", new GetMyProfileFunction(this));
		// Expects args path, a JSON object of string parameters, and the HTTP method; returns the
		// request id, or null when there is no unexpired token or anything fails.
		functions.put("graph", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				FREObject result = null;
				try {
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					if(accessToken != null && !accessToken.isExpired()) {
						Bundle params = new Bundle();

						// Only string values are accepted: a non-string value throws
						// ClassCastException, which escapes the inner catch and ends the whole
						// call with null.
						String args = freObjects[1].getAsString();
						JSONObject arguments = new JSONObject(args);
						Iterator<String> iter = arguments.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							try {
								Object value = arguments.get(key);
								params.putString(key, (String)value);
							} catch (JSONException e) {}
						}

						// An unsupported method makes graph throw IllegalArgumentException, caught
						// below, before any id is taken.
						result = FREObject.newObject(graph(freObjects[0].getAsString(), params, freObjects[2].getAsString()));
					}
				} catch(Exception e) {
					log("in graph: " + Utils.ExceptionToString(e));
				}
				return result;
			}
		});
		functions.put("requestMyProfile", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] freObjects) {
				// Only asks the SDK to reload the profile; a resulting change reaches ActionScript
				// through the tracker's profile_changed event, if initialize has started one.
				Profile.fetchProfileForCurrentAccessToken();

				return null;
			}
		});
		functions.put("lifecycle", new FREFunction() {
			@Override
			public FREObject call(FREContext freContext, FREObject[] args) {
				try {
					// Accepts pause, resume and exit; exit and any other value do nothing, and any
					// exception, including a missing argument, is swallowed and null returned.
					String method = args[0].getAsString();

					if(method.equals("pause")) {
						AppEventsLogger.deactivateApp(getActivity().getApplication(), appID);
					} else if(method.equals("resume")) {
						log("activate app (from lifecycle resume)");
						AppEventsLogger.activateApp(getActivity().getApplication(), appID);
					} else if(method.equals("exit")) {

					}
				} catch(Exception e) { }
				return null;
			}
		});
		
		return functions;
	}
	
	@Override
	public void dispose() {
		// Stops profile change callbacks from the tracker started by initialize; it is null when
		// initialize never finished.
		if(profileTracker != null) {
			profileTracker.stopTracking();
		}
	}
	
	private ProfileTracker profileTracker;
	
	/**
	 * Returns an object with a profile key whose value is null when there is no current profile;
	 * errors are logged, not thrown.
	 */
	public String getMyProfile() {
		log("get facebook my profile");
		
		StringWriter sw = new StringWriter();
		JsonWriter writer = new JsonWriter(sw);
		try {
			writer.beginObject();

				writer.name("profile");
				writeProfile(writer, Profile.getCurrentProfile(), AccessToken.getCurrentAccessToken());
				
			writer.endObject();
			writer.flush();
		} catch(Throwable e) {
			log("in getMyProfile: " + Utils.ExceptionToString(e));
		}
		return sw.toString();
	}

	/**
	 * Serializes the SDK error as an object with code, subcode, type and message, used as the
	 * payload of a failed graph event.
	 */
	private String describeError(FacebookRequestError error) {
		StringWriter sw = new StringWriter();
		JsonWriter writer = new JsonWriter(sw);
		try {
			writer.beginObject();
				
				writer.name("code");
				writer.value(error.getErrorCode());
				
				writer.name("subcode");
				writer.value(error.getSubErrorCode());
				
				writer.name("type");
				writer.value(error.getErrorType());
				
				writer.name("message");
				writer.value(error.getErrorMessage());
			
			writer.endObject();
			writer.flush();
		} catch(Throwable e) {
			log("in describeError: " + Utils.ExceptionToString(e));
		}
		return sw.toString();
	}
	
	/**
	 * Starts an asynchronous request and returns its id at once; the callback later dispatches a
	 * graph event whose text is id:1:raw response or id:0:error JSON, then frees the id. For
	 * example, the first call gets 1 and nextRequestId becomes 2; once its response arrives 1 is
	 * freed, so the next call gets 1 again, while a call made before that gets 2.
	 */
	public int graph(final String path, Bundle params, String method) {
		HttpMethod httpMethod;
		if(method.equals("GET")) {
			httpMethod = HttpMethod.GET;
		} else if(method.equals("POST")) {
			httpMethod = HttpMethod.POST;
		} else {
			throw new IllegalArgumentException("invalid method");
		}
		final int i;
		
		// reuse a released request id if one is available
		if(freeRequestIds.isEmpty()) {
			i = nextRequestId;
			nextRequestId++;
		} else {
			i = freeRequestIds.remove(freeRequestIds.size() - 1);
		}
		
		final GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				path,
				params,
				httpMethod,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if(error != null) {
							dispatchStatusEventAsync("graph", String.valueOf(i) + ":0:" + describeError(error));
						} else {
							dispatchStatusEventAsync("graph", String.valueOf(i) + ":1:" + response.getRawResponse());
						}
						// Freed only after dispatch, so the same id is not handed to a second
						// request while this event text is being built.
						freeRequestIds.add(i);
					}
				}
		);
		request.executeAsync();
		return i;
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	/**
	 * Returns an object with a token key: null without a current token, otherwise the uid, token
	 * string and expired flag.
	 */
	public String getAccessToken() {
		log("get facebook accesstoken");

		StringWriter sw = new StringWriter();
		JsonWriter writer = new JsonWriter(sw);
		try {
			writer.beginObject();

				writer.name("token");
				writeToken(writer, AccessToken.getCurrentAccessToken());

			writer.endObject();
			writer.flush();
		} catch(Throwable e) {
			log("in getAccessToken: " + Utils.ExceptionToString(e));
		}
		return sw.toString();
	}
	
	/**
	 * Joins in iteration order with no spaces, e.g. email and public_profile give
	 * "email,public_profile"; an empty input gives an empty string.
	 */
	private static String JoinWithComma(Iterable<String> strings) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(String s : strings) {
			if(first) {
				first = false;
			} else {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}
	
	/**
	 * Writes null for no profile; the permission fields appear only when a token is passed, as
	 * comma-joined strings.
	 */
	private void writeProfile(JsonWriter writer, Profile me, AccessToken token) throws IOException {
		if(me == null) {
			writer.nullValue();
		} else {
			writer.beginObject();

			writer.name("id");
			writer.value(me.getId());

			writer.name("first_name");
			writer.value(me.getFirstName());

			writer.name("last_name");
			writer.value(me.getLastName());

			if (token != null) {
				writer.name("granted_permissions");
				writer.value(JoinWithComma(token.getPermissions()));

				writer.name("declined_permissions");
				writer.value(JoinWithComma(token.getDeclinedPermissions()));
			}

			writer.endObject();
		}
	}
	
	/**
	 * Unlike writeProfile, permissions here are written as JSON arrays, and only those granted or
	 * denied by this login.
	 */
	public void writeLoginResult(JsonWriter writer, LoginResult loginResult) throws IOException {
		if(loginResult == null) {
			writer.nullValue();
		} else {
			writer.beginObject();

			writer.name("token");
			writeToken(writer, loginResult.getAccessToken());

			writer.name("granted");
			writer.beginArray();
			for(String perm : loginResult.getRecentlyGrantedPermissions()) {
				writer.value(perm);
			}
			writer.endArray();

			writer.name("denied");
			writer.beginArray();
			for(String perm : loginResult.getRecentlyDeniedPermissions()) {
				writer.value(perm);
			}
			writer.endArray();

			writer.endObject();
		}
	}
	
	/**
	 * Writes null for no token, else an object with uid, token and expired.
	 */
	private void writeToken(JsonWriter writer, AccessToken token) throws IOException {
		if(token == null) {
			writer.nullValue();
		} else {
			writer.beginObject();

			writer.name("uid");
			writer.value(token.getUserId());

			writer.name("token");
			writer.value(token.getToken());

			writer.name("expired");
			writer.value(token.isExpired());

			writer.endObject();
		}
	}

	/**
	 * Has to run before the graph, lifecycle and profile calls work; the app ID is set before
	 * sdkInitialize so the SDK starts with it.
	 */
	public void initialize(final String appID) {
		log("initialize facebook sdk (1)");

		this.appID = appID;

		// Created on the calling thread, so the callback's work is posted back to that thread's
		// looper rather than run where the SDK calls onInitialized.
		final Handler handler = new Handler();

		FacebookSdk.setApplicationId(appID);
		FacebookSdk.InitializeCallback callback = new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				log("facebook initialized");

				handler.post(new Runnable() {
					@Override
					public void run() {
						log("activate app (from initialize)");
						AppEventsLogger.activateApp(getActivity().getApplication(), appID);

						// Held in a field so the tracker stays referenced after this runnable
						// ends, and so a repeated initialize stops the previous one. Each
						// profile change is sent as a profile_changed event.
						if(profileTracker != null) {
							profileTracker.stopTracking();
						}
						profileTracker = new ProfileTracker() {
							@Override
							protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
								StringWriter sw = new StringWriter();
								JsonWriter writer = new JsonWriter(sw);
								try {
									writer.beginObject();

								writer.name("profile");
								// The token is read when the change fires, so the permission
								// fields reflect the token current at that moment.
								writeProfile(writer, currentProfile, AccessToken.getCurrentAccessToken());

								writer.endObject();
								writer.flush();
								dispatchStatusEventAsync("profile_changed", sw.toString());
								} catch(Throwable e) {
									log("in profile_tracker.changed: " + Utils.ExceptionToString(e));
								}
							};
						};

						// Sent only after activation and tracker setup, so by the time
						// ActionScript sees init, profile_changed events can already arrive.
						dispatchStatusEventAsync("init", "ok");
					}
				});
			}
		};

		FacebookSdk.sdkInitialize(getActivity().getApplicationContext(), callback);
	}
}

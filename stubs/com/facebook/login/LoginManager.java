// Stand-in for the Facebook SDK's LoginManager (a sign-in service): the stand-in user grants the
// requested permissions; the new token becomes current and the callback hears of it on the main
// looper. Logging out clears the token and the profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();

	private DefaultAudience defaultAudience;
	private LoginBehavior loginBehavior;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
		this.defaultAudience = defaultAudience;
		return this;
	}

	public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
		this.loginBehavior = loginBehavior;
		return this;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final Set<String> granted = new LinkedHashSet<String>(permissions);
		final Set<String> denied = Collections.emptySet();
		final AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.USER_ID, granted, denied);
		android.util.Log.d("LoginManager", "login as " + loginBehavior + " for " + defaultAudience);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult(token, granted, denied));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}

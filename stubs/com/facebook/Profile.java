// Stand-in for the Facebook SDK's Profile: fetching sets the current profile from the token's
// user (the stand-in user) on the main looper; every change reaches the ProfileTrackers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class Profile {
	private static Profile current;

	private final String id;
	private final String firstName;
	private final String lastName;

	public Profile(String id, String firstName, String lastName) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		if (old != profile) {
			ProfileTracker.broadcast(old, profile);
		}
	}

	public static void fetchProfileForCurrentAccessToken() {
		final AccessToken token = AccessToken.getCurrentAccessToken();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setCurrentProfile(token == null ? null
						: new Profile(token.getUserId(), FacebookSdk.USER_FIRST_NAME, FacebookSdk.USER_LAST_NAME));
			}
		});
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}

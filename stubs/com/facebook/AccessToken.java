// Stand-in for the Facebook SDK's AccessToken: the stand-in user's token with the permissions
// granted at login, valid for 60 days.
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Set<String> declinedPermissions;
	/**
	 * Expiry is fixed here at 60 days from construction; the SDK's token carries the expiry it was
	 * issued with.
	 */
	private final Date expires = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);

	public AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions) {
		this.token = token;
		this.userId = userId;
		this.permissions = permissions;
		this.declinedPermissions = declinedPermissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return declinedPermissions;
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}

// Stand-in for the Facebook SDK's AccessToken: the identity that a test or run makes current with
// setCurrentAccessToken (together with Profile.setCurrentProfile) is the only one the stand-in login signs in.
package com.facebook;

import java.util.Date;

public final class AccessToken {

	private static volatile AccessToken currentAccessToken;

	private final Date expires;

	public AccessToken(Date expires) {
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	/**
	 * Only a field is set here. The SDK also caches the token and broadcasts the change.
	 */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public static boolean isCurrentAccessTokenActive() {
		AccessToken token = currentAccessToken;
		return token != null && !token.isExpired();
	}

	public boolean isExpired() {
		return new Date().after(expires);
	}
}

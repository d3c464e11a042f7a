// Stand-in for the Facebook SDK's Profile: the current profile is set by a test or run (setCurrentProfile) and
// cleared by LoginManager.logOut; the stand-in "me" request answers from it.
package com.facebook;

public final class Profile {

	private static volatile Profile currentProfile;

	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile getCurrentProfile() {
		return currentProfile;
	}

	/**
	 * Only a field is set here. The SDK also caches the profile and broadcasts the change.
	 */
	public static void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

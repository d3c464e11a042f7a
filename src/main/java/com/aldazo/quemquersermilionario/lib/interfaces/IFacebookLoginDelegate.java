/*
 * Callback contract for Facebook work: one method for the login result and one for the friend list
 * as JSON.
 */
package com.aldazo.quemquersermilionario.lib.interfaces;

import org.json.JSONArray;

/**
 * Receives the results of FacebookManager: the login outcome and the list of friends.
 */
public interface IFacebookLoginDelegate {
	void onFacebookLoginResult(boolean success);

	void onFacebookFriendsResult(JSONArray users);
}

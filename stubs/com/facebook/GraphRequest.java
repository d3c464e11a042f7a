// Stand-in for the Facebook SDK's GraphRequest: no Graph server here. "me" answers from the current profile
// (with an active current token), the friends list is empty. Answers come on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final Runnable request;

	private GraphRequest(Runnable request) {
		this.request = request;
	}

	/**
	 * The token argument is ignored here and in newMyFriendsRequest. The current token decides
	 * instead, where the SDK sends the given token with the request.
	 */
	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(new Runnable() {
			@Override
			public void run() {
				Profile profile = Profile.getCurrentProfile();
				if (!AccessToken.isCurrentAccessTokenActive() || profile == null) {
					callback.onCompleted(null, new GraphResponse(new FacebookRequestError("no one is signed in")));
					return;
				}
				JSONObject me = new JSONObject();
				try {
					me.put("id", profile.getId());
					me.put("name", profile.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				callback.onCompleted(me, new GraphResponse(null));
			}
		});
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new JSONArray(), new GraphResponse(null));
			}
		});
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(request);
	}
}

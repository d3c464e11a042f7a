// Stand-in for Google Analytics' Tracker: each hit it would send is logged instead.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAutoActivityTracking(boolean enabled) {
		Log.i(GoogleAnalytics.TAG, trackingId + " auto activity tracking: " + enabled);
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		// Only logs the hit here, while the real Tracker queues it for dispatch.
		Log.i(GoogleAnalytics.TAG, "send to " + trackingId + ": " + hit);
	}
}

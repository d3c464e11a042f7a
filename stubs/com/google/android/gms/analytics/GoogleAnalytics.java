// Stand-in for Google Analytics' GoogleAnalytics: nothing is sent; settings and activity reports are logged.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

	static final String TAG = "GoogleAnalytics";

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void setDryRun(boolean dryRun) {
		Log.i(TAG, "dry run: " + dryRun);
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		Log.i(TAG, "dispatch period: " + dispatchPeriodInSeconds + " s");
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public Tracker newTracker(int configResId) {
		// The resource is never read here, while the real newTracker(int) loads the tracker's
		// settings from it.
		return new Tracker("config resource 0x" + Integer.toHexString(configResId));
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "activity start: " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "activity stop: " + activity.getClass().getSimpleName());
	}
}

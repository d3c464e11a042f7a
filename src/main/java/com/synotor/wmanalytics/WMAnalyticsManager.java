/*
 * Passes analytics calls on to every registered tracker, all kept in one static list. Trackers
 * join through addTracker, and each public method loops over the list, so with none added every
 * call does nothing.
 */
package com.synotor.wmanalytics;

import android.app.Activity;

import com.synotor.wmanalytics.trackers.WMSuperTracker;

import java.util.ArrayList;

/**
 * Static facade that passes every call on to each added tracker, in the order they were added.
 */
public class WMAnalyticsManager {

    private static ArrayList<WMSuperTracker> trackers = new ArrayList<WMSuperTracker>();

    private WMAnalyticsManager() {
    }

    public static void addTracker(WMSuperTracker tracker) {
        // Duplicates are not checked, so adding the same tracker twice sends each event twice.
        trackers.add(tracker);
    }

    public static void sendEvent(String category, String action) {
        for (WMSuperTracker tracker : trackers) {
            tracker.sendEvent(category, action);
        }
    }

    /**
     * The label is passed to each tracker unchanged.
     */
    public static void sendEvent(String category, String action, String label) {
        for (WMSuperTracker tracker : trackers) {
            tracker.sendEvent(category, action, label);
        }
    }

    public static void sendPageView(String screenName) {
        for (WMSuperTracker tracker : trackers) {
            tracker.sendPageView(screenName);
        }
    }

    public static void setScreenName(String title) {
        for (WMSuperTracker tracker : trackers) {
            tracker.setScreenName(title);
        }
    }

    /**
     * The activity start and stop are forwarded so each tracker receives them along with the
     * activity.
     */
    public static void onStart(Activity activity) {
        for (WMSuperTracker tracker : trackers) {
            tracker.onStart(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (WMSuperTracker tracker : trackers) {
            tracker.onStop(activity);
        }
    }
}

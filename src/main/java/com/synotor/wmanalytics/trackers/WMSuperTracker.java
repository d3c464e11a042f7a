/*
 * Declares the analytics calls that the Flurry and Google Analytics trackers implement. The one-
 * and two-argument sendEvent overloads forward to the three-argument one, filling the action with
 * "-" and the label with null.
 */
package com.synotor.wmanalytics.trackers;

import android.app.Activity;

public abstract class WMSuperTracker {

    public abstract void setScreenName(String title);

    public void sendEvent(String category){
        sendEvent(category, "-");
    }

    public void sendEvent(String category, String action){
        sendEvent(category, action, null);
    }

    public abstract void sendEvent(String category, String action, String label);

    public abstract void sendPageView(String screenName);

    public abstract void onStart(Activity activity);

    public abstract void onStop(Activity activity);

}

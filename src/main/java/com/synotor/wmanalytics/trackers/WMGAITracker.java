/*
 * Sends analytics through a Google Analytics Tracker behind WMSuperTracker. Whichever init
 * overload runs first builds a singleton from a tracking id or an XML resource; later calls return
 * it unchanged and ignore their arguments. The event, screen-name and page-view methods need that
 * tracker already built.
 */
package com.synotor.wmanalytics.trackers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.XmlRes;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class WMGAITracker extends WMSuperTracker{

    private static WMGAITracker _instance = null;

    Tracker tracker;

    /**
     * Defaults to live sending, with no dry run, and a 30-second local dispatch period.
     */
    public static WMGAITracker init(Context context, String trackingId){
        return init(context, trackingId, false, 30);
    }

    public static WMGAITracker init(Context context, String trackingId, boolean dryRun, int dispatchPeriod){
        if(_instance == null){
            _instance = new WMGAITracker();
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // Dry run and dispatch period are set on the GoogleAnalytics instance as a whole
            // rather than on this tracker.
            analytics.setDryRun(dryRun);
            analytics.setLocalDispatchPeriod(dispatchPeriod);
            _instance.tracker = analytics.newTracker(trackingId);
            _instance.tracker.enableAutoActivityTracking(true);
        }
        return _instance;
    }

    /**
     * Dry run and dispatch period keep the library's settings here.
     */
    public static WMGAITracker init(Context context, @XmlRes int id){
        if(_instance == null){
            _instance = new WMGAITracker();
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            _instance.tracker = analytics.newTracker(id);
            _instance.tracker.enableAutoActivityTracking(true);
        }
        return _instance;
    }

    @Override
    public void setScreenName(String title){
        tracker.setScreenName(title);
    }


    @Override
    public void sendEvent(String category, String action, String label){
        if(category != null){
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
            eb.setCategory(category);
            // A missing action or label is sent as "-".
            eb.setAction(action == null ?  "-" : action);
            eb.setLabel(label == null ?  "-" : label);

            tracker.send(eb.build());
        }
    }

    @Override
    public void sendPageView(String screenName){
        // The screen name stays set on the tracker, so later hits also carry it until it is
        // changed.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart(Activity activity){
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    @Override
    public void onStop(Activity activity){
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

}

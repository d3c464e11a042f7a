/*
 * Sends analytics through the Flurry agent behind WMSuperTracker, as a lazily created singleton.
 * The first init call stores the id and initialises Flurry; later calls return that instance and
 * ignore their arguments.
 */
package com.synotor.wmanalytics.trackers;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class WMFlurryTracker extends WMSuperTracker{

    private static WMFlurryTracker _instance = null;
    /**
     * Kept from the first init call and passed as the key to every session start.
     */
    String trackingId;

    public static WMFlurryTracker init(Context context, String trackingId){
        if(_instance == null){
            _instance = new WMFlurryTracker();
            _instance.trackingId = trackingId;
            FlurryAgent.init(context, trackingId);
        }
        return _instance;
    }

    /**
     * Empty body, so screen titles never reach Flurry.
     */
    @Override
    public void setScreenName(String title){
    }


    @Override
    public void sendEvent(String category, String action, String label){
        // Events without a category are dropped. Action and label become parameters only when
        // non-null, and with neither the event is logged with no parameter map.
        if(category != null){
            Map<String, String> eventParams = new HashMap<String, String>();
            if(action!=null){
                eventParams.put("action", action);
            }
            if(label!=null){
                eventParams.put("label", label);
            }
            if(eventParams.size()>0){
                FlurryAgent.logEvent(category,eventParams);
            }else{
                FlurryAgent.logEvent(category);
            }
        }
    }

    @Override
    public void sendPageView(String screenName){
        // The screen name is not passed on.
        FlurryAgent.onPageView();
    }

    @Override
    public void onStart(Activity activity){
        FlurryAgent.onStartSession(activity, trackingId);
    }

    @Override
    public void onStop(Activity activity){
        FlurryAgent.onEndSession(activity);
    }

}

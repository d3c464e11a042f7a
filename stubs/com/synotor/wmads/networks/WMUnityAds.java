/*
 * Stand-in for the Unity Ads network (see WMStandInAd): no ad service is reachable here.
 */
package com.synotor.wmads.networks;

import android.app.Activity;

import com.synotor.wmads.utils.WMDictionary;

public class WMUnityAds extends WMStandInAd {

    private WMUnityAds(WMDictionary zoneIds) {
        super("WMUnityAds", zoneIds);
    }

    public static WMUnityAds startFullScreenNetwork(Activity activity, String appId, WMDictionary zoneIds) {
        return new WMUnityAds(zoneIds);
    }
}

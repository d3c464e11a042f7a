/*
 * Stand-in for the AdColony network (see WMStandInAd): no ad service is reachable here.
 */
package com.synotor.wmads.networks;

import android.app.Activity;

import com.synotor.wmads.utils.WMDictionary;

public class WMAdColony extends WMStandInAd {

    private WMAdColony(WMDictionary zoneIds) {
        super("WMAdColony", zoneIds);
    }

    public static WMAdColony startFullScreenNetwork(Activity activity, String appId, WMDictionary zoneIds) {
        return new WMAdColony(zoneIds);
    }
}

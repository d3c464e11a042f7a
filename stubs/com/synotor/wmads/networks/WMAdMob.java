/*
 * Stand-in for the AdMob (Google Mobile Ads) interstitial network (see WMStandInAd): no ad
 * service is reachable here.
 */
package com.synotor.wmads.networks;

import com.synotor.wmads.utils.WMDictionary;

public class WMAdMob extends WMStandInAd {

    private WMAdMob(WMDictionary zoneIds) {
        super("WMAdMob", zoneIds);
    }

    public static WMAdMob startFullScreenNetwork(WMDictionary zoneIds) {
        return new WMAdMob(zoneIds);
    }
}

/*
 * Stand-in for the Facebook Audience Network interstitial network (see WMStandInAd): no ad
 * service is reachable here.
 */
package com.synotor.wmads.networks;

import com.synotor.wmads.utils.WMDictionary;

public class WMFacebookAds extends WMStandInAd {

    private WMFacebookAds(WMDictionary zoneIds) {
        super("WMFacebookAds", zoneIds);
    }

    public static WMFacebookAds startFullScreenNetwork(WMDictionary zoneIds) {
        return new WMFacebookAds(zoneIds);
    }
}

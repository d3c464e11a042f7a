/*
 * Stand-in for the Chartboost network (see WMStandInAd): no ad service is reachable here.
 */
package com.synotor.wmads.networks;

import android.app.Activity;

public class WMChartboost extends WMStandInAd {

    private WMChartboost() {
        super("WMChartboost", null);
    }

    public static WMChartboost startFullScreenNetwork(Activity activity, String appId, String appSignature) {
        return new WMChartboost();
    }
}

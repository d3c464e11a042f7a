/*
 * Stand-in for the ad networks' SDKs (AdMob, Facebook Audience Network, Chartboost, Unity Ads,
 * AdColony), shared by the five network stand-ins: no ad service is reachable here. A full-screen
 * ad counts as loaded once asked for; showing it calls adDidShow then adDidHide. A reward video is
 * always ready; playing it calls onWillDisplayRewardVideo, rewardVideoGiveReward(true) and
 * videoDidHide. Callbacks run on the main thread.
 */
package com.synotor.wmads.networks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.utils.WMDictionary;

import java.util.EnumSet;

public abstract class WMStandInAd extends WMSuperAd {

    private final String name;
    private final WMDictionary zoneIds;
    private final EnumSet<WMAdsLocation> loaded = EnumSet.noneOf(WMAdsLocation.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * zoneIds may be null for a network that has no zone ids.
     */
    protected WMStandInAd(String name, WMDictionary zoneIds) {
        this.name = name;
        this.zoneIds = zoneIds;
    }

    private String describe(WMAdsLocation zone) {
        return zone + (zoneIds != null ? " (" + zoneIds.get(zone) + ")" : "");
    }

    @Override
    public boolean loadFullScreenAds(Context context, WMAdsLocation zone) {
        Log.i(name, "stand-in: full-screen ad loaded for " + describe(zone));
        loaded.add(zone);
        return true;
    }

    @Override
    public boolean isLoaded(WMAdsLocation zone) {
        return loaded.contains(zone);
    }

    @Override
    public boolean showFullScreenAdsWithDelegate(final IWMFullScreenAdDelegate delegate, WMAdsLocation zone) {
        if (!loaded.remove(zone)) {
            return false;
        }
        Log.i(name, "stand-in: full-screen ad shown for " + describe(zone));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                delegate.adDidShow();
                delegate.adDidHide();
            }
        });
        return true;
    }

    @Override
    public boolean checkRewardVideo(WMAdsLocation zone) {
        return true;
    }

    @Override
    public boolean showRewardVideoWithDelegate(final IWMRewardVideoDelegate delegate, WMAdsLocation zone) {
        Log.i(name, "stand-in: reward video played for " + describe(zone));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onWillDisplayRewardVideo();
                delegate.rewardVideoGiveReward(true);
                delegate.videoDidHide();
            }
        });
        return true;
    }

    @Override
    public void cacheRewardVideo(WMAdsLocation zone) {
    }
}

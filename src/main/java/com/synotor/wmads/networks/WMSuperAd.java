/*
 * Base that every ad network adapter extends. It has abstract load, check and show methods keyed
 * by WMAdsLocation, plus empty lifecycle hooks.
 */
package com.synotor.wmads.networks;

import android.app.Activity;
import android.content.Context;

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;

/**
 * One ad network as WMAdManager sees it. Each network loads and shows its own ads; the lifecycle
 * callbacks do nothing unless a network needs them.
 */
public abstract class WMSuperAd {

    public enum WMAdsLocation {
        FullScreenDefault,
        VideoDefault
    }

    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected boolean isFallbackAd = false;

    /**
     * Every operation takes the zone, so one network can serve several placements.
     */
    public abstract boolean loadFullScreenAds(Context context, WMAdsLocation zone);

    public abstract boolean isLoaded(WMAdsLocation zone);

    public abstract boolean showFullScreenAdsWithDelegate(IWMFullScreenAdDelegate delegate, WMAdsLocation zone);

    public abstract boolean checkRewardVideo(WMAdsLocation zone);

    public abstract boolean showRewardVideoWithDelegate(IWMRewardVideoDelegate delegate, WMAdsLocation zone);

    public abstract void cacheRewardVideo(WMAdsLocation zone);

    public void setIsFallbackAd(boolean isFallbackAd) {
        this.isFallbackAd = isFallbackAd;
    }

    /**
     * The hooks are empty so a network overrides only the lifecycle calls it needs.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * True when the network used the back press (for instance to close its ad).
     */
    public boolean onBackPressed() {
        return false;
    }
}

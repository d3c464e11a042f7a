/*
 * Chooses, loads and shows full-screen and reward-video ads across ordered lists of WMSuperAd
 * networks, keeping per-session state (current ads, rotation counters, failed networks) on one
 * static instance. Loading starts at a counter-based or random network; on failure, callers can
 * step to the next untried network, loop with timed retries in automatic mode, or switch to a
 * single fallback network. Showing is rate-limited by a stored timestamp of the last successful
 * show. With no connectivity, a load is deferred and a broadcast receiver replays it when the
 * connection returns. The lifecycle methods forward Activity callbacks to every network, and
 * onResume/onStart record the activity that later loads use.
 */
package com.synotor.wmads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.synotor.wmads.interfaces.IWMFullScreenAdDelegate;
import com.synotor.wmads.interfaces.IWMRewardVideoDelegate;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation;
import com.synotor.wmads.utils.WMTestConnection;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class WMAdManager {

    /**
     * Preference key holding the wall-clock millis of the last successful full-screen show, or 0
     * after setMode.
     */
    private static final String PREF_TIME_SINCE_LAST_LOAD = "com.synotor.ads.time_since_last_load";
    /**
     * Created eagerly; every static method reads and writes its state through this one instance.
     */
    private static WMAdManager _instance = new WMAdManager();
    /**
     * Assigned only by onResume and onStart. The retry, fallback and network-receiver paths load
     * with it, so one of those must have run first.
     */
    private static Context _appContext;
    /**
     * When true, loadFullScreenAds and showFullScreenAdsWithDelegate return true without loading
     * or showing anything; the reward-video methods do not read it.
     */
    public static boolean isPremium = false;
    /**
     * When true, only the starting network of loadFullScreenAds is random; the failover paths
     * still step by fullScreenCount.
     */
    public static boolean fullScreenRandomOrder = false;
    /**
     * Full-screen networks in rotation order; the network used is fullScreenCount modulo the list
     * size.
     */
    public static ArrayList<WMSuperAd> fullScreenNetworks = new ArrayList<WMSuperAd>();
    /**
     * Only the first entry is ever loaded, and only when fallback mode is on.
     */
    public static ArrayList<WMSuperAd> fallbackFullScreenNetworks = new ArrayList<WMSuperAd>();

    /**
     * When true, only the first network checked is random; the scan after it still steps by
     * rewardVideoCount.
     */
    public static boolean rewardVideosRandomOrder = false;
    public static ArrayList<WMSuperAd> rewardVideosNetworks = new ArrayList<WMSuperAd>();
    private static boolean fullScreenAutomaticMode = false;
    private static boolean fullScreenWithFallback = false;
    /**
     * Prevents a second observer start until the receiver sees connectivity again and clears it.
     */
    boolean awaitingNetworkChange = false;
    /**
     * Set when a load is deferred for lack of connectivity, so the receiver reloads even outside
     * automatic mode; cleared when an ad is shown.
     */
    boolean isWaitingFullScreen = false;
    /**
     * Defaults that every setMode call overwrites: 3000 ms between automatic retry rounds and
     * 120000 ms (two minutes) between shown full-screen ads.
     */
    private static long TIME_BETWEEN_RETRIES = 3000;
    private static int SHOW_ADS_EVERY_X_MILISECONDS = 120000;
    /**
     * Once the receiver is registered it stays registered; later offline loads only re-arm
     * awaitingNetworkChange.
     */
    private static boolean hasRegisteredReceiver = false;
    /**
     * The network whose load was last started; shouldShowAd and the primary show path use it.
     */
    WMSuperAd currentFullScreenAd;
    /**
     * Set only by a fallback load made while online, and cleared after one show attempt or by
     * loadAnotherFullScreenNetwork. While set in fallback mode it takes priority over
     * currentFullScreenAd.
     */
    WMSuperAd fallbackFullScreenAd;
    WMSuperAd currentRewardVideoAd;


    /**
     * Networks that failed since the last primary show; loadAnotherFullScreenNetwork skips them.
     */
    ArrayList<WMSuperAd> fullScreenErrors;

    // NORMAL INDEXES
    int fullScreenCount = 0;
    /**
     * Both counters only grow; the index used is the counter modulo the list size.
     */
    int rewardVideoCount = 0;

    Random random = new Random(System.currentTimeMillis());
    /**
     * Zone of the load deferred for lack of connectivity, replayed by the network receiver.
     */
    WMAdsLocation lastLocation;

    /**
     * Returns 0 to limit-1; callers pass a list size they have already checked is non-zero.
     */
    private static int randomNumberTo(int limit) {
        return _instance.random.nextInt(limit);
    }

    /**
     * Keeps the current retry and interval values and never loads immediately.
     */
    public static void setMode(Context context, boolean isAutomatic) {
        setMode(context, isAutomatic, false, TIME_BETWEEN_RETRIES, SHOW_ADS_EVERY_X_MILISECONDS, false);
    }

    public static void setMode(Context context, boolean isAutomatic, boolean withFallback) {
        setMode(context, isAutomatic, withFallback, TIME_BETWEEN_RETRIES, SHOW_ADS_EVERY_X_MILISECONDS, false);
    }

    /**
     * Every overload resets the stored show time to 0, so the next shouldShowAd passes its time
     * check at once. An immediate load happens only when isAutomatic and loadNow are both true.
     */
    public static void setMode(Context context, boolean isAutomatic, boolean withFallback, long retryTime, int adsEveryXMiliseconds, boolean loadNow) {
        fullScreenAutomaticMode = isAutomatic;
        fullScreenWithFallback = withFallback;
        TIME_BETWEEN_RETRIES = retryTime;
        SHOW_ADS_EVERY_X_MILISECONDS = adsEveryXMiliseconds;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_TIME_SINCE_LAST_LOAD, 0).commit();
        if (fullScreenAutomaticMode && loadNow) {
            loadFullScreenAds(context, WMSuperAd.WMAdsLocation.FullScreenDefault);
        }
    }

    public static boolean isAutomaticMode() {
        return fullScreenAutomaticMode;
    }

    public static boolean isFallbackMode() {
        return fullScreenWithFallback;
    }

    public static Context getContext() {
        return _appContext;
    }

    /**
     * Without random order the start index is fullScreenCount modulo the size: with count 5 and 3
     * networks, index 2 loads. With no networks it returns isPremium, and a premium user gets true
     * without any load.
     */
    public static boolean loadFullScreenAds(Context context, WMAdsLocation zone) {
        boolean success = false;
        if (fullScreenNetworks == null || fullScreenNetworks.size() == 0) {
            return isPremium;
        }
        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }
        if (!isPremium) {
            success = _instance.loadFullScreenAdsAtPosition(context, zone, fullScreenRandomOrder ? randomNumberTo(fullScreenNetworks.size()) : _instance.fullScreenCount % fullScreenNetworks.size());
        } else {
            success = isPremium;
        }
        return success;
    }

    /**
     * True only when the interval has passed since the stored show time and the current network
     * reports an ad loaded for the zone. For example, after a show at time t with a 120000 ms
     * interval, it stays false until t+120000.
     */
    public static boolean shouldShowAd(Context context, WMAdsLocation zone) {
        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }
        long lastLoadTime = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_TIME_SINCE_LAST_LOAD, 0);
        Calendar lastLoadTimeCal = Calendar.getInstance();
        lastLoadTimeCal.setTimeInMillis(lastLoadTime);
        lastLoadTimeCal.add(Calendar.MILLISECOND, SHOW_ADS_EVERY_X_MILISECONDS);
        return lastLoadTimeCal.getTimeInMillis() <= System.currentTimeMillis() && _instance.currentFullScreenAd != null && _instance.currentFullScreenAd.isLoaded(zone);
    }

    /**
     * Online, it makes the network at position current and returns that network's load result.
     * Offline, it records the zone, marks a deferred load, starts the observer and returns false.
     * The position must be within the list.
     */
    private boolean loadFullScreenAdsAtPosition(Context context, WMAdsLocation zone, int position) {
        boolean success = false;
        if (fullScreenNetworks == null || fullScreenNetworks.size() == 0) {
            return success;
        }
        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }
        if (WMTestConnection.test(context)) {
            this.currentFullScreenAd = fullScreenNetworks.get(position);
            success = this.currentFullScreenAd.loadFullScreenAds(context, zone);
        } else {
            this.isWaitingFullScreen = true;
            this.lastLocation = zone;
            startNetworkObserver(context);
        }
        return success;
    }

    /**
     * Same offline handling as loadFullScreenAdsAtPosition, but it always loads the first fallback
     * network, so the fallback list must be non-empty.
     */
    private boolean loadFallbackFullScreenNetwork(Context context, WMAdsLocation zone) {
        boolean success = false;
        if (WMTestConnection.test(context)) {
            this.fallbackFullScreenAd = fallbackFullScreenNetworks.get(0);
            success = this.fallbackFullScreenAd.loadFullScreenAds(context, zone);
        } else {
            this.isWaitingFullScreen = true;
            this.lastLocation = zone;
            startNetworkObserver(context);
        }
        return success;
    }

    /**
     * A fallback ad is shown first when fallback mode is on and one is loaded; it is dropped after
     * one attempt, shown or not. Otherwise fullScreenCount advances, so the next load rotates on,
     * and the error list is emptied. A successful show stores the current time, restarting the
     * shouldShowAd interval.
     */
    public static boolean showFullScreenAdsWithDelegate(IWMFullScreenAdDelegate delegate, WMAdsLocation zone) {
        boolean success = false;
        if (isPremium) {
            return true;
        }

        // Nothing to show: there is no primary ad and, in fallback mode, no fallback ad either.
        if (_instance == null || (_instance.currentFullScreenAd == null && !(isFallbackMode() && _instance.fallbackFullScreenAd != null))) {
            return false;
        }

        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }

        // Ends any deferred wait, so afterwards the receiver reloads only in automatic mode.
        _instance.isWaitingFullScreen = false;
        if (isFallbackMode() && _instance.fallbackFullScreenAd != null) {
            success = _instance.fallbackFullScreenAd.showFullScreenAdsWithDelegate(delegate, zone);
            if (success) {
                PreferenceManager.getDefaultSharedPreferences(delegate.getActivity()).edit().putLong(PREF_TIME_SINCE_LAST_LOAD, System.currentTimeMillis()).commit();
            }
            _instance.fallbackFullScreenAd = null;
        } else {
            _instance.fullScreenCount++;
            _instance.fullScreenErrors = new ArrayList<WMSuperAd>();
            success = _instance.currentFullScreenAd.showFullScreenAdsWithDelegate(delegate, zone);
            if (success) {
                PreferenceManager.getDefaultSharedPreferences(delegate.getActivity()).edit().putLong(PREF_TIME_SINCE_LAST_LOAD, System.currentTimeMillis()).commit();
            }
        }
        return success;
    }

    /**
     * Called after the current network fails. It marks that network failed, then steps
     * fullScreenCount forward for at most one lap and loads the first network not yet failed. For
     * example, with 3 networks, count 0 and network 0 failed, the count becomes 1 and network 1
     * loads. If the lap finds none, nothing loads.
     */
    public static void loadAnotherFullScreenNetwork(WMAdsLocation zone) {
        if (fullScreenNetworks == null || fullScreenNetworks.size() == 0) {
            return;
        }
        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }
        _instance.fallbackFullScreenAd = null;
        if (_instance.fullScreenErrors == null) {
            _instance.fullScreenErrors = new ArrayList<WMSuperAd>();
        }
        _instance.fullScreenErrors.add(_instance.currentFullScreenAd);
        for (int i = 0; i < fullScreenNetworks.size(); i++) {
            _instance.fullScreenCount+=1;
            _instance.currentFullScreenAd = fullScreenNetworks.get(_instance.fullScreenCount % fullScreenNetworks.size());
            if (!_instance.fullScreenErrors.contains(_instance.currentFullScreenAd)) {
                _instance.loadFullScreenAdsAtPosition(_appContext, zone, _instance.fullScreenCount % fullScreenNetworks.size());
                break;
            }
        }
        if (_instance.fullScreenErrors.size() == fullScreenNetworks.size()) {
            // All ads are fail
            WMAnalyticsManager.sendEvent("ADS", "All Network Fail", "-");
        }
    }

    /**
     * Runs only in fallback mode with a non-empty fallback list. Dropping the primary ad leaves
     * showFullScreenAdsWithDelegate with the fallback or nothing to show.
     */
    public static void loadFallbackFullScreenNetwork(WMAdsLocation zone) {
        if (!fullScreenWithFallback || fallbackFullScreenNetworks == null || fallbackFullScreenNetworks.size() == 0) {
            return;
        }
        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }
        _instance.currentFullScreenAd = null;
        _instance.loadFallbackFullScreenNetwork(_appContext, zone);
    }

    /**
     * Tries each network in turn from fullScreenCount until one load returns true; isNewLoop first
     * steps past the network just used. If every load returns false, the round is retried after
     * TIME_BETWEEN_RETRIES with isNewLoop false, so the count is not stepped twice. For example,
     * with 2 networks and count 4, it tries index 0 and then 1; if both fail, the count is 6 and
     * the retry starts again at index 0.
     */
    public static void loadAnotherAutomaticFullScreenNetwork(WMAdsLocation zone, boolean isNewLoop) {

        if (fullScreenNetworks == null || fullScreenNetworks.size() == 0) {
            return;
        }
        if (zone == null) {
            zone = WMAdsLocation.FullScreenDefault;
        }
        final WMAdsLocation adLocation = zone;
        if(isNewLoop){
            _instance.fullScreenCount+=1;
        }

        for (int i = 0; i < fullScreenNetworks.size(); i++) {
            _instance.currentFullScreenAd = fullScreenNetworks.get(_instance.fullScreenCount % fullScreenNetworks.size());
            boolean res = _instance.loadFullScreenAdsAtPosition(_appContext, zone, _instance.fullScreenCount % fullScreenNetworks.size());
            if (res) {
                break;
            } else {
                _instance.fullScreenCount ++;
                // Every network failed: retry the whole round later
                if (i == fullScreenNetworks.size() - 1) {
                    // new Handler() binds to the calling thread's Looper, so this method must run
                    // on a thread that has one.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            loadAnotherAutomaticFullScreenNetwork(adLocation, false);
                        }
                    }, TIME_BETWEEN_RETRIES);
                }
            }
        }
    }

    /**
     * First checks one network, chosen at random or at rewardVideoCount modulo the size. If that
     * network is not ready, it scans one lap from the counter, advancing it, and the first ready
     * network stays current. For example, with 3 networks and count 1, it checks 1, then 1, 2 and
     * 0, and the count ends at 4. If none is ready, an analytics event is sent.
     */
    public static boolean checkRewardVideoForZone(WMAdsLocation zone) {
        boolean success = false;
        if (rewardVideosNetworks == null || rewardVideosNetworks.size() == 0) {
            return false;
        }
        if (zone == null) {
            zone = WMAdsLocation.VideoDefault;
        }
        success = checkRewardVideoAtPosition(zone, rewardVideosRandomOrder ? randomNumberTo(rewardVideosNetworks.size()) : _instance.rewardVideoCount % rewardVideosNetworks.size());
        if (!success) {
            int currentInvestigatedIndex = _instance.rewardVideoCount;
            do {
                success = checkRewardVideoAtPosition(zone, _instance.rewardVideoCount % rewardVideosNetworks.size());
                if (success) {
                    break;
                }
                _instance.rewardVideoCount++;
            } while (currentInvestigatedIndex % rewardVideosNetworks.size() != _instance.rewardVideoCount % rewardVideosNetworks.size());
        }

        if (!success) {
            WMAnalyticsManager.sendEvent("ADS", "User click, but no reward videos", "-");
        }

        return success;
    }

    /**
     * Advances rewardVideoCount so the next check starts at the following network. It relies on
     * checkRewardVideoForZone having set currentRewardVideoAd, does not recheck readiness, and
     * returns the network's own show result.
     */
    public static boolean showRewardVideoWithDelegate(IWMRewardVideoDelegate delegate, WMAdsLocation zone) {
        boolean success = false;
        if (_instance != null && _instance.currentRewardVideoAd != null) {
            _instance.rewardVideoCount++;
            if (zone == null) {
                zone = WMAdsLocation.VideoDefault;
            }
            success = _instance.currentRewardVideoAd.showRewardVideoWithDelegate(delegate, zone);
        }
        return success;
    }

    /**
     * The network becomes current before its check, so currentRewardVideoAd changes even when the
     * check fails.
     */
    private static boolean checkRewardVideoAtPosition(WMAdsLocation zone, int position) {
        boolean success = false;
        if (rewardVideosNetworks == null || rewardVideosNetworks.size() == 0) {
            return false;
        }
        if (zone == null) {
            zone = WMAdsLocation.VideoDefault;
        }
        _instance.currentRewardVideoAd = rewardVideosNetworks.get(position);
        success = _instance.currentRewardVideoAd.checkRewardVideo(zone);
        return success;
    }

    /**
     * Does nothing if a wait is already armed or no context is available. Registration goes
     * through the application context rather than the activity passed in.
     */
    private static void startNetworkObserver(Context context) {
        if (_instance.awaitingNetworkChange || (context == null && _appContext == null)) {
            return;
        }
        _instance.awaitingNetworkChange = true;

        if( context == null)
        {
            context =_appContext;
        }
        if (!hasRegisteredReceiver) {
            IntentFilter mNetworkStateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.getApplicationContext().registerReceiver(mNetworkStateReceiver, mNetworkStateFilter);
            hasRegisteredReceiver = true;
        }
    }

    /**
     * Acts only while a wait is armed and the connection test passes. It then clears the wait and
     * reloads at the remembered zone (the default zone if none was recorded) in automatic mode or
     * for a deferred load. Broadcasts that arrive while still offline leave the wait armed.
     */
    private static final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if( context == null)
            {
                context =_appContext;
            }

            if (WMTestConnection.test(context) && _instance.awaitingNetworkChange) {
                _instance.awaitingNetworkChange = false;
                if (fullScreenAutomaticMode || _instance.isWaitingFullScreen) {
                    loadFullScreenAds(context, _instance.lastLocation);
                }
            }
        }
    };

    /**
     * Each lifecycle method forwards to every full-screen network and then every reward network,
     * so a network in both lists is called twice.
     */
    public static void onCreate(Activity activity)
    {
        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                network.onCreate(activity);
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                network.onCreate(activity);
            }
        }
    }

    /**
     * Also records the activity as _appContext for the retry, fallback and receiver paths.
     */
    public static void onResume(Activity activity) {
        _appContext = activity;

        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                network.onResume(activity);
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                network.onResume(activity);
            }
        }
    }

    public static void onPause(Activity activity) {
        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                network.onPause(activity);
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                network.onPause(activity);
            }
        }
    }

    /**
     * Records the activity as _appContext, like onResume.
     */
    public static void onStart(Activity activity) {
        _appContext = activity;

        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                network.onStart(activity);
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                network.onStart(activity);
            }
        }
    }

    public static void onStop(Activity activity) {
        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                network.onStop(activity);
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                network.onStop(activity);
            }
        }
    }

    public static void onDestroy(Activity activity) {
        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                network.onDestroy(activity);
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                network.onDestroy(activity);
            }
        }
    }


    /**
     * Every network is asked even after one consumes the event, because |= does not short-circuit;
     * the result is true if any network consumed it.
     */
    public static boolean onBackPressed() {
        boolean didConsumeEvent = false;

        if (fullScreenNetworks != null && fullScreenNetworks.size() > 0) {
            for (WMSuperAd network : fullScreenNetworks) {
                didConsumeEvent |= network.onBackPressed();
            }
        }

        if (rewardVideosNetworks != null && rewardVideosNetworks.size() > 0) {
            for (WMSuperAd network : rewardVideosNetworks) {
                didConsumeEvent |= network.onBackPressed();
            }
        }

        return didConsumeEvent;
    }
}

/*
 * Holds process-wide game state in static fields and sets up shared services when the process
 * starts: crash reporting, multidex, the background-music singleton, one database adapter and the
 * image loader. It registers itself for activity lifecycle callbacks and registers a screen-off
 * receiver, recording the latest lifecycle step in stateOfLifeCycle and writing "open" or "closed"
 * under APP_STATE in preferences. The static resource helpers go through the instance set in
 * onCreate, so they work only after onCreate has run. Activities call initAnalytics and
 * initAdNetworks to register trackers and fill the ad manager's network lists.
 */
package com.aldazo.quemquersermilionario.lib.classes;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.db.DBAdapter;
import com.aldazo.quemquersermilionario.lib.utils.FacebookManager;
import com.aldazo.quemquersermilionario.lib.utils.MusicaFundo;
import com.aldazo.quemquersermilionario.lib.utils.PreferencesManager;
import com.aldazo.quemquersermilionario.lib.utils.ResourceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synotor.admediation.WMAdMediation;
import com.synotor.wmads.WMAdManager;
import com.synotor.wmads.networks.WMAdColony;
import com.synotor.wmads.networks.WMAdMob;
import com.synotor.wmads.networks.WMChartboost;
import com.synotor.wmads.networks.WMFacebookAds;
import com.synotor.wmads.networks.WMSuperAd;
import com.synotor.wmads.networks.WMUnityAds;
import com.synotor.wmads.utils.WMDictionary;
import com.synotor.wmanalytics.WMAnalyticsManager;
import com.synotor.wmanalytics.trackers.WMFlurryTracker;
import com.synotor.wmanalytics.trackers.WMGAITracker;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class App extends Application implements ComponentCallbacks2,
		Application.ActivityLifecycleCallbacks {
	public static final boolean isDebug = true;
	
	/**
	 * SuperActivity reads this: analytics start while it is true on the splash screen, and the
	 * main screen clears it after the one-time ad, billing and update setup.
	 */
	public static boolean primeiraVez = true;
	/**
	 * Set by the game-mode popup in SuperActivity; when true, goToNovoJogo starts the countdown
	 * timer.
	 */
	public static boolean isContraRelogio = false;
	public static boolean veioDoRegistoComSucesso = false;
	public static boolean isPopUpShowing = false;
	public static boolean isFirstGame = true;
	public static boolean showRateApp = false;
	
	public static boolean isRunningLowOnMemory = false;

	/**
	 * Name of the last activity lifecycle callback received ("Create", "Start", "Resume", "Pause",
	 * "Stop" or "Destroy"), or empty before the first one; onTrimMemory uses it to tell whether
	 * the app has gone to the background.
	 */
	public static String stateOfLifeCycle = "";
	/**
	 * Set true by a trim while stopped or by screen-off; cleared when an activity is created or
	 * destroyed and in SuperActivity.onStart.
	 */
	public static boolean wasInBackground = false;
	
	@Override
	public void attachBaseContext(Context base) {
	   super.attachBaseContext(base);
	   // MultiDex.install must run here, before any class from a secondary dex file is loaded.
	   MultiDex.install(this);
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);

		// Reassigned on every trim call, so it holds true only while the most recent level is
		// TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_CRITICAL or TRIM_MEMORY_COMPLETE.
		isRunningLowOnMemory = level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE;
		// A trim that follows onActivityStopped is treated as the app being backgrounded, so the
		// app is marked closed.
		if(stateOfLifeCycle.equals("Stop")){
			wasInBackground = true;

			Log.e("onTrimMemory", "App close");
			PreferencesManager.saveValue(PreferencesManager.APP_STATE, "closed");
		}
	}

	/**
	 * Assigned in onCreate; every static helper below dereferences it, so calling one earlier
	 * throws NullPointerException.
	 */
	protected static App instance;
	
	public static MusicaFundo Musica;
	
	@Override
	public synchronized void onCreate() {
		super.onCreate();
		Fabric.with(this, new Crashlytics());
		
		// Assigned before the calls below, which rely on the static helpers.
		instance = this;

		FacebookManager.init(instance.getApplicationContext());
		
		registerActivityLifecycleCallbacks(this);

		// ACTION_SCREEN_OFF is only delivered to receivers registered in code, so it is registered
		// here for the life of the process.
		ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		Musica = MusicaFundo.getInstance();
		// Opened eagerly so DB() normally returns this adapter without creating one.
		db = new DBAdapter(this);
		db.open();
		
		/** Imagens **/
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
	            .writeDebugLogs()
	            .memoryCacheSize(10*1024*1024) // 10 MiB memory cache size
		        .diskCacheSize(100*1024*1024) // 100 MiB disk cache size
		        .threadPoolSize(10)
	            .build();
		
		// The loader must be initialised once before any image is displayed; this configuration
		// keeps decoded images in the memory cache at no more than 480x800 pixels and loads with
		// 10 threads.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Shared adapter: opened in onCreate or lazily by DB(), and replaced by RecreateDB.
	 */
	protected static DBAdapter db = null;
	
	/**
	 * Synchronized on the class so concurrent callers cannot each create and open their own
	 * adapter when db is null.
	 */
	public static synchronized DBAdapter DB() {
		if(db == null) {
			db = new DBAdapter(App.getContext());
			db.open();
		}
		
		return db;
	}
	
	/**
	 * Does nothing when no adapter exists, since the next DB() call creates one anyway; otherwise
	 * a failure while closing is only logged and a fresh adapter is opened in its place.
	 */
	public static synchronized void RecreateDB() {
		if(db != null) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			db = null;
			DB();
		}
	}
	
	public static Resources getMyResources() {
		return instance.getResources();
	}
	
	public static Context getContext() {
		// Returns the base context, not the Application object itself.
		return instance.getBaseContext();
	}
	
	public static String getMyString(int id) {
		return instance.getResources().getString(id);
	}
	
	/**
	 * Formats the resource's format string with param as its single argument.
	 */
	public static String getMyString(int id, String param) {
		return instance.getResources().getString(id, param);
	}
	
	/**
	 * Resolves a drawable by name, with ids passed through ResourceManager.getIdentifier. On a
	 * phone it returns the mapped id of nome. On a tablet it looks up nome + "_tablet": e.g. if
	 * "logo_tablet" does not exist the lookup yields 0, so the mapped "logo" id is returned; if it
	 * exists, the raw tablet id is returned unless the mapping leaves it unchanged while changing
	 * the phone id.
	 */
	public static int getMyDrawable(String nome) {
		int resID = getMyResources().getIdentifier(nome, "drawable", getContext().getPackageName());

		int mappedResID = ResourceManager.getIdentifier(resID);

		int identifier = mappedResID;
		if(App.getMyResources().getBoolean(R.bool.isTablet)) {
			identifier = getMyResources().getIdentifier(nome + "_tablet", "drawable", getContext().getPackageName());
			int mappedTabletID = ResourceManager.getIdentifier(identifier);

			if(identifier != -1 && identifier != 0) {
				// Prefer the mapped phone drawable when the tablet one has no mapping of its own
				if(identifier==mappedTabletID && mappedResID!=resID) {
					identifier = mappedResID;
				}
			} else {
				identifier = mappedResID;
			}
		}

		return identifier;
	}



	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Every new activity marks the app open and starts the music again.
		wasInBackground = false;

		stateOfLifeCycle = "Create";

		PreferencesManager.saveValue(PreferencesManager.APP_STATE, "open");

		if(Musica!=null) {
			Musica.start();
		}
	}

	/**
	 * Screen-off is handled like a background trim: same flag and same "closed" state.
	 */
	class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			wasInBackground = true;

			Log.e("onTrimMemory", "App close");
			PreferencesManager.saveValue(PreferencesManager.APP_STATE, "closed");
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		stateOfLifeCycle = "Start";

		PreferencesManager.saveValue(PreferencesManager.APP_STATE, "open");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		stateOfLifeCycle = "Resume";

		PreferencesManager.saveValue(PreferencesManager.APP_STATE, "open");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Pause and stop write no preference; the app is marked closed only by onTrimMemory or the
		// screen-off receiver.
		stateOfLifeCycle = "Pause";
	}

	@Override
	public void onActivityStopped(Activity activity) {
		stateOfLifeCycle = "Stop";
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

	@Override
	public void onActivityDestroyed(Activity activity) {
		wasInBackground = false;

		stateOfLifeCycle = "Destroy";
	}

	/**
	 * Google Analytics is configured from R.xml.app_tracker and Flurry from its key string, and
	 * both trackers are added to the analytics manager.
	 */
	public static void initAnalytics(Activity activity){
		WMGAITracker gaiTracker = WMGAITracker.init(activity, R.xml.app_tracker);
		WMFlurryTracker flurryTracker = WMFlurryTracker.init(activity, getMyString(R.string.flurry_api_key));

		WMAnalyticsManager.addTracker(gaiTracker);
		WMAnalyticsManager.addTracker(flurryTracker);
	}

	/**
	 * Configures mediation with app id 1 and a one-day refresh, copies the premium flag into the
	 * ad manager, then builds the lists: AdMob as primary full-screen network, Facebook as
	 * fallback, and reward-video networks from the mediation names. The reward-video list is read
	 * before sync is called.
	 */
	public static void initAdNetworks(Activity activity){
		WMAdMediation.setAppId(1);
		WMAdMediation.setUpdateEveryXDays(1);
		WMAdMediation.init(getContext());

		WMAdManager.isPremium = InApp.isPremium();

		WMAdManager.setMode(getContext(), false, true);

		ArrayList<String> rewardVideosNetworks = WMAdMediation.getRewardVideosNetworks();

		WMAdMediation.sync(getContext());

		WMAdManager.fullScreenNetworks.add(initAdNetWorkForString(activity, "AdMob", false, false));
		WMAdManager.fallbackFullScreenNetworks.add(initAdNetWorkForString(activity, "Facebook", false, true));

		// Names without a matching case give null and are skipped.
		for(String network : rewardVideosNetworks){
			WMSuperAd superAd = initAdNetWorkForString(activity, network, true, false);
			if(superAd != null){
				WMAdManager.rewardVideosNetworks.add(superAd);
			}
		}

		// When no mediation name produced a network, for example an empty list or only unknown
		// names, Unity and AdColony are added as defaults.
		if(WMAdManager.rewardVideosNetworks.size() == 0){
			WMAdManager.rewardVideosNetworks.add(initAdNetWorkForString(activity, "Unity", true, false));
			WMAdManager.rewardVideosNetworks.add(initAdNetWorkForString(activity, "AdColony", true, false));
		}
	}

	/**
	 * Starts the ad network named by network, taking ids from string resources; rewardVideo only
	 * matters for Chartboost, where it pre-caches a reward video. Unknown names return null, and a
	 * null name makes the string switch throw NullPointerException.
	 */
	public static WMSuperAd initAdNetWorkForString(Activity activity, String network, boolean rewardVideo, boolean asFallback){
		WMSuperAd superAd = null;
		switch (network) {
			case "AdMob":
				// Locations and ids are paired by array index.
				WMDictionary info = WMDictionary.initWithKeysAndValues(new WMSuperAd.WMAdsLocation[]{WMSuperAd.WMAdsLocation.FullScreenDefault},
						new String[]{getMyString(R.string.admob_id)});
				superAd = WMAdMob.startFullScreenNetwork(info);
				break;
			case "Facebook":
				info = WMDictionary.initWithKeysAndValues(new WMSuperAd.WMAdsLocation[]{WMSuperAd.WMAdsLocation.FullScreenDefault},
						new String[]{getMyString(R.string.facebook_ads_id)});
				superAd = WMFacebookAds.startFullScreenNetwork(info);
				break;
			case "Chartboost":
				superAd = WMChartboost.startFullScreenNetwork(activity, getMyString(R.string.chartboost_app_id),
						getMyString(R.string.chartboost_app_signature));
				if(rewardVideo){
					superAd.cacheRewardVideo(WMSuperAd.WMAdsLocation.VideoDefault);
				}

				break;
			case "Unity":
				// Unity is registered for both the full-screen and the video location, each with
				// its own zone id.
				info = WMDictionary.initWithKeysAndValues(new WMSuperAd.WMAdsLocation[]{WMSuperAd.WMAdsLocation.FullScreenDefault, WMSuperAd.WMAdsLocation.VideoDefault},
						new String[]{getMyString(R.string.unity_zone_id_default), getMyString(R.string.unity_zone_id_reward_video_default)});
				superAd = WMUnityAds.startFullScreenNetwork(activity,
						getMyString(R.string.unity_app_id), info);
				break;
			case "AdColony":
				info = WMDictionary.initWithKeysAndValues(new WMSuperAd.WMAdsLocation[]{WMSuperAd.WMAdsLocation.VideoDefault},
						new String[]{getMyString(R.string.adcolony_zone_id)});
				superAd = WMAdColony.startFullScreenNetwork(activity, getMyString(R.string.adcolony_app_id), info);
				break;
		}

		if(superAd != null){
			superAd.setIsFallbackAd(asFallback);
		}

		return superAd;
	}
}

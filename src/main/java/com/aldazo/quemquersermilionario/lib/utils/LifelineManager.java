/*
 * Tracks bonus lifelines and when the player may earn them. The extra-lifeline count lives in the
 * app database under "NumAjudasExtra", and a missing value counts as
 * NUMBER_DEFAULT_EXTRA_LIFELINES. Twitter, Facebook and invite rewards share a weekly cooldown
 * stored as a timestamp in default SharedPreferences: the reset methods record the current time
 * and the can methods check that a week has passed. Rating is allowed once, and the video flag is
 * kept only in memory.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.preference.PreferenceManager;

import com.aldazo.quemquersermilionario.lib.classes.App;

public class LifelineManager {
    private static boolean _canSeeVideo = true;							//variavel usada para verificar se pode assistir o video

    /**
     * SharedPreferences keys: RATE holds a boolean, the three TIME keys hold milliseconds since
     * the epoch.
     */
    public static final String PREF_KEY_EXTRA_LIFELINE_USED_RATE = "PREF_KEY_EXTRA_LIFELINE_USED_RATE";
    public static final String PREF_KEY_EXTRA_LIFELINE_USED_TWITTER_TIME = "PREF_KEY_EXTRA_LIFELINE_USED_TWITTER_TIME";
    public static final String PREF_KEY_EXTRA_LIFELINE_USED_FACEBOOK_TIME = "PREF_KEY_EXTRA_LIFELINE_USED_FACEBOOK_TIME";
    public static final String PREF_KEY_EXTRA_LIFELINE_USED_INVITE_TIME = "PREF_KEY_EXTRA_LIFELINE_USED_INVITE_TIME";

    /**
     * Used when the database has no count yet, so a new player starts at 0.
     */
    public static final int NUMBER_DEFAULT_EXTRA_LIFELINES = 0;

    /**
     * Reward sizes per action; this class only defines them, and callers pass them to
     * addExtraLifelines.
     */
    public static final int NUMBER_LIFELINES_TO_ADD_RATE = 5;
    public static final int NUMBER_LIFELINES_TO_ADD_TWITTER = 2;
    public static final int NUMBER_LIFELINES_TO_ADD_FACEBOOK = 2;
    public static final int NUMBER_LIFELINES_TO_ADD_INVITE = 1;
    public static final int NUMBER_LIFELINES_TO_ADD_VIDEO = 1;

    /**
     * 1000×60×60×24×7 = 604,800,000 ms, which still fits in an int before widening to long.
     */
    private static final long TIME_BETWEEN_SHARES = 1000 * 60 * 60 * 24 * 7; // Devem se passar 7 dias entre os shares

    public static int getExtraLifelines() {
        // Read and parse is repeated in addExtraLifelines; a stored non-numeric value makes
        // parseInt throw NumberFormatException.
        String returnValue = App.DB().getValue("NumAjudasExtra");
        if (Utils.isEmptyDB(returnValue)) {
            returnValue = "" + NUMBER_DEFAULT_EXTRA_LIFELINES;
        }
        return Integer.parseInt(returnValue);
    }

    public static void addExtraLifelines(int numToAdd) {
        String returnValue = App.DB().getValue("NumAjudasExtra");
        if (Utils.isEmptyDB(returnValue)) {
            returnValue = "" + NUMBER_DEFAULT_EXTRA_LIFELINES;
        }
        // Read, add, then write back; two callers doing this at once could each read the same old
        // count.
        int currentNum = Integer.parseInt(returnValue);
        currentNum += numToAdd;
        App.DB().insertValue("" + currentNum, "NumAjudasExtra");
    }

    public static void removeExtraLifelines() {
        // Always subtracts one, so a count of 0 becomes -1.
        addExtraLifelines(-1);
    }

    /**
     * Static and not persisted, so it returns to true whenever the process restarts.
     */
    public static boolean canSeeVideo() { return _canSeeVideo; }

    public static void setCanSeeVideo(boolean b) { _canSeeVideo = b; }

    public static boolean canShareOnTwitter() {
        return checkTime(PREF_KEY_EXTRA_LIFELINE_USED_TWITTER_TIME);
    }

    public static void resetShareOnTwitter() {
        resetTime(PREF_KEY_EXTRA_LIFELINE_USED_TWITTER_TIME);
    }

    public static boolean canShareOnFacebook() {
        return checkTime(PREF_KEY_EXTRA_LIFELINE_USED_FACEBOOK_TIME);
    }

    public static void resetShareOnFacebook() {
        resetTime(PREF_KEY_EXTRA_LIFELINE_USED_FACEBOOK_TIME);
    }

    public static boolean canInviteFriends() {
        return checkTime(PREF_KEY_EXTRA_LIFELINE_USED_INVITE_TIME);
    }

    public static void resetInviteFriends() {
        resetTime(PREF_KEY_EXTRA_LIFELINE_USED_INVITE_TIME);
    }

    /**
     * Defaults to true, so rating is available until resetRateApp stores false; nothing here sets
     * it back to true.
     */
    public static boolean canRateApp() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean(PREF_KEY_EXTRA_LIFELINE_USED_RATE, true);
    }

    public static void resetRateApp() {
        // commit() writes synchronously, so the next canRateApp call sees false.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean(PREF_KEY_EXTRA_LIFELINE_USED_RATE, false).commit();
    }

    private static boolean checkTime(String key) {
        // A missing key yields 0, so an action never done before is always allowed.
        long lastShareTime = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getLong(key, 0);
        // Allowed once current time reaches the last time plus a week, e.g. last share at
        // 1,000,000 ms allows again from 605,800,000 ms.
        return System.currentTimeMillis() >= (TIME_BETWEEN_SHARES + lastShareTime);
    }

    private static void resetTime(String key) {
        // Stores now as the last use, which starts a new week-long wait for that key.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putLong(key, System.currentTimeMillis()).commit();
    }
}

/*
 * Stand-in for the maker's ad-mediation client, which would fetch from its mediation server which
 * reward-video networks to use. There is no mediation server here: the list is always empty, so
 * the app falls back to its built-in networks.
 */
package com.synotor.admediation;

import android.content.Context;

import java.util.ArrayList;

public class WMAdMediation {

    private WMAdMediation() {
    }

    public static void setAppId(int appId) {
    }

    public static void setUpdateEveryXDays(int days) {
    }

    public static void init(Context context) {
    }

    public static void sync(Context context) {
    }

    public static ArrayList<String> getRewardVideosNetworks() {
        return new ArrayList<String>();
    }
}

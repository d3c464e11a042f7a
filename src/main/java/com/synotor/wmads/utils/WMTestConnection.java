/*
 * Reports whether the device has network access. A null context gives false, and an active network
 * that is connected or connecting gives true. Otherwise the Wi-Fi adapter state is read in a loop,
 * and only an enabled adapter with an assigned network id gives true.
 */
package com.synotor.wmads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WMTestConnection {
    /**
     * Caps the reads while the state stays disabling, unknown or unrecognised; ten such reads in a
     * row end the loop with false.
     */
    private static final int maxTries = 10;

    private WMTestConnection() {
    }

    public static boolean test(final Context context) {
        return check(context);
    }

    private static boolean check(final Context context) {
        boolean result = false;
        if (context != null) {
            if (connectionFound(context)) {
                result = true;
            } else {
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                boolean success = false;
                int tryCount = 0;

                // Poll the Wi-Fi state until it settles or the retries run out
                while (!success && (tryCount < maxTries)) {
                    switch (wifiManager.getWifiState()) {

                        case WifiManager.WIFI_STATE_DISABLING:

                            tryCount++;
                            success = false;
                            break;

                        // A disabled adapter stops polling at once, leaving result false.
                        case WifiManager.WIFI_STATE_DISABLED:

                            success = true;
                            break;

                        case WifiManager.WIFI_STATE_ENABLED:

                            success = true;
                            // getNetworkId returns -1 when no network is associated; success is
                            // already true here, so the loop then ends and false is returned.
                            if (wifiManager.getConnectionInfo().getNetworkId() != -1) {
                                return true;
                            } else {
                                tryCount++;
                                break;
                            }

                        // An adapter that is still enabling also stops polling at once, so this
                        // case returns false.
                        case WifiManager.WIFI_STATE_ENABLING:

                            tryCount++;
                            success = true;
                            break;

                        case WifiManager.WIFI_STATE_UNKNOWN:

                            tryCount++;
                            success = false;
                            break;

                        default:

                            tryCount++;
                            success = false;
                            break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * A null active network counts as no connection.
     */
    private static boolean connectionFound(final Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                result = true;
            }
        }
        return result;
    }
}

/*
 * Stand-in for the Chartboost SDK's Chartboost class: only the logging level the app sets, which
 * has nothing to act on here.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Libraries.CBLogging;

public class Chartboost {

    private Chartboost() {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }
}

/*
 * Reports whether the device has network access. An active network that is connected or connecting
 * gives true; otherwise the Wi-Fi state is polled up to maxTries times, and true comes back only
 * when Wi-Fi is enabled and associated with a network.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.aldazo.quemquersermilionario.lib.classes.App;

public class TestConnection {

  private static final int maxTries = 10;

  private static boolean stateOk = false;

  private TestConnection() {
  }

  public static boolean test() {
    return check();
  }

  /**
   * The polling loop does not sleep, so all tries run back to back.
   */
  private static boolean check() {
    boolean result = true;

    if (!connectionFound()) {
      WifiManager wifiManager = (WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE);

      int state;
      stateOk = false;
      int mTries = 0;
      // Disabled and enabling states end the loop at once; disabling, unknown and other states
      // count a try and poll again.
      while (!stateOk && (mTries < maxTries)) {
        state = wifiManager.getWifiState();

        switch (state) {
        case WifiManager.WIFI_STATE_DISABLING:
          mTries++;
          stateOk = false;
          break;
        case WifiManager.WIFI_STATE_DISABLED:
          stateOk = true;
          break;
        case WifiManager.WIFI_STATE_ENABLING:
          mTries++;
          stateOk = true;
          break;
        case WifiManager.WIFI_STATE_ENABLED:
          stateOk = true;
          WifiInfo info = wifiManager.getConnectionInfo();
          // A network id of -1 means Wi-Fi is on but not associated; a try is counted and the loop
          // ends because stateOk is already true.
          if (info.getNetworkId() == -1) {
            mTries++;
          } else {
            return result;
          }
          break;
        case WifiManager.WIFI_STATE_UNKNOWN:
          mTries++;
          stateOk = false;
          break;
        default:
          mTries++;
          stateOk = false;
        }
      }

      if ((mTries >= maxTries) && !stateOk) {
        result = false;
      }

      // Every path that reaches this point returns false, whatever state the loop ended on.
      result = false;
    }

    return result;
  }

  /**
   * Uses only the active network; a connection still being set up counts as found.
   */
  public static boolean connectionFound() {
    boolean retState = false;

    ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();

    if ((netInfo != null) && netInfo.isConnectedOrConnecting()) {
      retState = true;
    }

    return retState;
  }
}

/*
 * Reads and writes app settings in one private SharedPreferences file, storing every value as a
 * string and converting it on read according to the type of the caller's default. Booleans are
 * stored as "1" or "0" on both paths.
 */
package com.aldazo.quemquersermilionario.lib.utils;

import android.content.SharedPreferences;

import com.aldazo.quemquersermilionario.lib.classes.App;

public class PreferencesManager {

  private static final String PREFERENCES_NAME = "wm_qqm_user_prefs";

  public static final String APP_STATE = "preferences_app_state";

  /**
   * Supported defaults are String, Float, Integer, Long and Boolean; any other type yields null.
   * If the stored text cannot be parsed, the default overwrites it and is read back: stored "abc"
   * with default 5 fails Integer.parseInt, so "5" is saved and 5 is returned.
   */
  public static Object getSavedValue(String key, Object defaultValue) {
    Object ret = null;

    SharedPreferences sharedPreferences = App.getContext().getSharedPreferences(PREFERENCES_NAME, 0);

    // Turns a Boolean default into the same "1"/"0" text saveValue writes, so an absent key reads
    // back as that default.
    Object tempDefaultValue = (defaultValue instanceof Boolean) ? ((Boolean) defaultValue).booleanValue() ? "1" : "0"
        : defaultValue;

    try {
      String tempValue = sharedPreferences.getString(key, "" + tempDefaultValue);

      if (defaultValue instanceof String) {
        ret = tempValue;
      } else if (defaultValue instanceof Float) {
        ret = Float.parseFloat(tempValue);
      } else if (defaultValue instanceof Integer) {
        ret = Integer.parseInt(tempValue);
      } else if (defaultValue instanceof Long) {
        ret = Long.parseLong(tempValue);
      } else if (defaultValue instanceof Boolean) {
        ret = tempValue.equals("1") ? true : false;
      }
    } catch (Exception e) {
      // Override Preference and set default Value
      saveValue(key, defaultValue);
      ret = getSavedValue(key, defaultValue);
    }

    return ret;
  }

  public static void saveValue(String key, Object value) {
    SharedPreferences.Editor editor = App.getContext().getSharedPreferences(PREFERENCES_NAME, 0).edit();

    value = (value instanceof Boolean) ? ((Boolean) value).booleanValue() ? "1" : "0" : value;

    editor.putString(key, "" + String.valueOf(value));
    // commit() writes synchronously before returning, and registered listeners such as MusicaFundo
    // are told of the change.
    editor.commit();
  }

  public static void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    App.getContext().getSharedPreferences(PREFERENCES_NAME, 0).registerOnSharedPreferenceChangeListener(listener);
  }

  public static void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    App.getContext().getSharedPreferences(PREFERENCES_NAME, 0).unregisterOnSharedPreferenceChangeListener(listener);
  }
}

/*
 * Stores and reads typed values in the app's default shared preferences, and lets callers listen
 * for changes to them. Each method fetches the default preferences through the static appContext
 * on every call, so appContext must be assigned before any of them runs. Reads and writes pick the
 * typed accessor from the runtime type of the value or default passed in.
 */
package com.synotor.crosspromotion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WMCPPreferences {
	
	public final static String WMCP_IMAGE_READY = "wmcp_image_ready";
	public final static String WMCP_ICON_READY = "wmcp_icon_ready";
	
	/**
	 * Shared by every method here and never set in this class, so its owner must assign it first.
	 */
	public static Context appContext;
	
	private WMCPPreferences() {}

	public static void registerSharedPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * The default's type picks the getter: a default of 5 (an Integer) reads with getInt. A null
	 * default, or one of any other type, returns null without reading.
	 */
	public static Object getSavedValue(String key, Object defaultValue) {
		Object ret = null;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		if (defaultValue instanceof String) {
			ret = sharedPreferences.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Float) {
			ret = sharedPreferences.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Integer) {
			ret = sharedPreferences.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Long) {
			ret = sharedPreferences.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			ret = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
		}		
		return ret;
	}
	
	/**
	 * As in getSavedValue, the runtime type picks the put method. A null or other-typed value adds
	 * nothing, yet commit still runs and writes synchronously.
	 */
	public static void saveValue(String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		editor.commit();
	}
	
}

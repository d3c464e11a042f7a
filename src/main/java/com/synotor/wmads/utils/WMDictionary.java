/*
 * Maps each ad zone to one network's id string, using an EnumMap keyed by WMAdsLocation.
 */
package com.synotor.wmads.utils;

import com.synotor.wmads.networks.WMSuperAd.WMAdsLocation;

import java.util.EnumMap;

/**
 * The id a network uses for each ad zone.
 */
public class WMDictionary {

    private final EnumMap<WMAdsLocation, String> values = new EnumMap<WMAdsLocation, String>(WMAdsLocation.class);

    /**
     * Pairs keys[i] with values[i].
     */
    public static WMDictionary initWithKeysAndValues(WMAdsLocation[] keys, String[] values) {
        WMDictionary dictionary = new WMDictionary();
        // The loop runs over keys.length, so values needs at least that many entries; a repeated
        // key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            dictionary.values.put(keys[i], values[i]);
        }
        return dictionary;
    }

    /**
     * The id for the zone, or null when the zone has none.
     */
    public String get(WMAdsLocation key) {
        return values.get(key);
    }
}

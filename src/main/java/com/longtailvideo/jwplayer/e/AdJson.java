/*
 * Static helpers that convert ad configuration: JSON-convertible lists become a JSONArray, second
 * strings become milliseconds, and config fields select the ad source and position enums.
 */
package com.longtailvideo.jwplayer.e;

import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdSource;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdJson {
    public static JSONArray toJsonArray(List<? extends JsonConvertible> collection) {
        if (collection == null) {
            // A null list yields null, not an empty array.
            return null;
        }
        final JSONArray array = new JSONArray();
        for (JsonConvertible jsonConvertible : collection) {
            array.put(jsonConvertible.toJson());
        }
        return array;
    }

    public static long parseTimeMillis(String time) throws NumberFormatException {
        float seconds = Float.valueOf(time);
        // The cast truncates toward zero, so "1.5" gives 1500.
        return (long) (seconds * 1000);
    }

    public static AdSource parseAdSource(JSONObject adConfig) {
        String sourceString = adConfig.optString("client", "vast");
        // "googima" maps to the IMA source
        sourceString = sourceString.replace("googima", "ima");
        // Locale.US keeps upper-casing independent of the device locale; an unknown client name
        // makes valueOf throw IllegalArgumentException.
        return AdSource.valueOf(sourceString.toUpperCase(Locale.US));
    }

    public static AdPosition parseAdPosition(JSONObject adConfig) {
        return AdPosition.valueOf(adConfig.optString("adposition", "PRE").toUpperCase(Locale.US));
    }
}

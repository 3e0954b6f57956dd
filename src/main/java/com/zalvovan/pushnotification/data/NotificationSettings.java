/*
 * Holds one custom channel's settings and turns its strings into what the notification APIs take.
 * The name and description are picked by the device language, importance serves channels and
 * priority older Android, and colors are parsed to ints. toJsonObject writes the same fields back
 * out with the language maps as nested objects.
 */
package com.zalvovan.pushnotification.data;

import android.app.NotificationManager;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One custom notification channel's settings. Names and descriptions are keyed by language, with
 * "default" for the unsuffixed ones.
 */
public class NotificationSettings {
    public String channelId = "";
    /**
     * Keys are lowercase language codes such as "en" plus "default"; only the device language is
     * lowercased at lookup, so a key stored as "EN" is never matched by it.
     */
    public HashMap<String, String> channelNameMap = new HashMap<>();
    public HashMap<String, String> channelDescriptionMap = new HashMap<>();
    public String defaultLanguage = "";
    public boolean showBadge = true;
    public String importance = "";
    public String notificationIconColor = "";
    public String groupNotificationIconColor = "";

    /**
     * The device language's text, else the defaultLanguage's, else the "default" one, else "".
     */
    private String getByDeviceLanguage(HashMap<String, String> map) {
        // E.g. device "ko", defaultLanguage "en", map {en: "News", default: "All"} gives "News";
        // with no "en" entry it gives "All". Locale.ROOT keeps lowercasing from changing letters
        // in locales such as Turkish.
        String[] languages = { Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT), defaultLanguage, "default" };
        for (String language : languages) {
            String text = map.get(language);
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    public String getChannelNameByDeviceLanguage() {
        return getByDeviceLanguage(channelNameMap);
    }

    public String getChannelDescriptionByDeviceLanguage() {
        return getByDeviceLanguage(channelDescriptionMap);
    }

    /**
     * "high", "default", "low" or "min"; anything else is high, as for the default channel.
     */
    public int getImportance() {
        // Matching ignores case, e.g. "LOW" gives IMPORTANCE_LOW.
        switch (importance.toLowerCase(Locale.ROOT)) {
            case "default":
                return NotificationManager.IMPORTANCE_DEFAULT;
            case "low":
                return NotificationManager.IMPORTANCE_LOW;
            case "min":
                return NotificationManager.IMPORTANCE_MIN;
            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    /**
     * The same words as getImportance, for Android below 8; anything else is the maximum.
     */
    public int getPriority() {
        // Here "high" maps on its own and "" or an unknown word gives PRIORITY_MAX, so the two can
        // disagree: "" means IMPORTANCE_HIGH but PRIORITY_MAX.
        switch (importance.toLowerCase(Locale.ROOT)) {
            case "high":
                return NotificationCompat.PRIORITY_HIGH;
            case "default":
                return NotificationCompat.PRIORITY_DEFAULT;
            case "low":
                return NotificationCompat.PRIORITY_LOW;
            case "min":
                return NotificationCompat.PRIORITY_MIN;
            default:
                return NotificationCompat.PRIORITY_MAX;
        }
    }

    /**
     * Parses "#RRGGBB"; 0 when unset or bad.
     */
    private int parseColor(String color) {
        try {
            // Color.parseColor also takes "#AARRGGBB" and names such as "red"; an empty string
            // fails with an index exception rather than IllegalArgumentException, hence both
            // catches. 0 is also fully transparent black, so "#00000000" cannot be told from a bad
            // value.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int getNotificationIconColor() {
        return parseColor(notificationIconColor);
    }

    public int getGroupNotificationIconColor() {
        return parseColor(groupNotificationIconColor);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelId", channelId)
                    .put("channelNameMap", new JSONObject(channelNameMap))
                    .put("channelDescriptionMap", new JSONObject(channelDescriptionMap))
                    .put("defaultLanguage", defaultLanguage)
                    .put("showBadge", showBadge)
                    .put("importance", importance)
                    .put("notificationIconColor", notificationIconColor)
                    .put("groupNotificationIconColor", groupNotificationIconColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

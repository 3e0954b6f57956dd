/*
 * Small static helpers: timestamp formatting, the app's display label, a UUID without dashes, and
 * fallbacks for null strings.
 */
package com.zalvovan.pushnotification.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * @details 각종 도우미 정보를 담는다.
 */

public class Utils {
    public static final String FORMAT_TIME_YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Formats epoch milliseconds in the device's default time zone, or in UTC when useGmt is true.
     * For example, 0 with FORMAT_TIME_YYYY_MM_DD_HH_MM_SS_SSS and useGmt true gives 1970-01-01
     * 00:00:00.000. Both timestamp and useGmt are unboxed, so null for either throws
     * NullPointerException.
     */
    public static String convertTime(Long timestamp, String format, Locale locale, Boolean useGmt) {
        Date date = new Date(timestamp);
        DateFormat dateFormat = new SimpleDateFormat(format, locale);
        if (useGmt) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return dateFormat.format(date);
    }

    public static String getApplicationLabel(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager appPackageManager = appContext.getPackageManager();

        return appContext.getApplicationInfo().loadLabel(appPackageManager).toString();
    }

    /**
     * Returns 32 uppercase hex characters: the standard UUID text with its four dashes removed.
     */
    public static String getRandomUUID() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Returns v unless it is null, in which case it returns on, which may itself be null.
     */
    public static String optString(String v, String on) {
        if (v != null)
            return v;

        return on;
    }

    public static String optString(String v) {
        if (v != null)
            return v;

        return "";
    }
}

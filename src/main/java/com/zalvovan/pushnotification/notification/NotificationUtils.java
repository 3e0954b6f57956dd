/*
 * Static helpers for posting notifications: a persisted notification id counter that wraps, the
 * PendingIntent flags to use, a foreground check for the running process, and a check of whether
 * notifications are allowed for the app and, optionally, for one channel.
 */
package com.zalvovan.pushnotification.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.preference.NotificationSharedPref;

import java.util.List;

public class NotificationUtils {
    public static final int GRANTED_CODE_DENIED = 1;
    public static final int GRANTED_CODE_AUTHORIZED = 2;

    /**
     * Reads the last id from shared preferences, adds one and saves it back, so ids keep growing
     * across launches. Once the stored value reaches 200000000 the counter restarts at 1. For
     * example, 41 gives 42 and 200000000 gives 1.
     */
    public static int getNotificationId(Context context) {
        NotificationSharedPref sharedPref = NotificationSharedPref.getInstance();
        int curNotificationId = sharedPref.loadNotificationId();
        int notificationId = 0;

        if (curNotificationId < 200000000) {
            notificationId = curNotificationId + 1;
        }else{
            notificationId = 0 + 1; // notificationId 범위 : 0 ~ 200,000,000
        }

        sharedPref.saveNotificationId(notificationId);

        return notificationId;
    }

    public static int getUpdateCurrentFlag() {
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent take the new extras, and
        // FLAG_IMMUTABLE declares its mutability, which Android 12 and later require for every
        // PendingIntent.
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Looks up this process by pid among the running processes and returns true only if its
     * importance is exactly IMPORTANCE_FOREGROUND; a null list or no matching entry gives false.
     */
    public static boolean isAppForeground(Context context) {
        int myPid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();

        if (appList != null) {
            for (ActivityManager.RunningAppProcessInfo pid : appList) {
                if (pid.pid == myPid) {
                    if (pid.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isNotificationEnabled(Context context) {
        // An empty channelId skips the channel check, so only the app-wide setting counts.
        return isNotificationEnabled(context, "");
    }

    /**
     * The app-wide switch must be on, and when a channelId is given that channel must not be set
     * to IMPORTANCE_NONE. Any exception during the channel lookup, such as a null channel for an
     * unknown id, counts as enabled, which leaves the decision to the app-wide switch.
     */
    public static boolean isNotificationEnabled(Context context, String channelId) {
        boolean notificationEnabled = false;
        boolean channelEnabled = true;

        boolean appEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (!channelId.isEmpty()) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    channelEnabled = false;
                }
            }
        } catch (Exception e) {
            channelEnabled = true;
        }


        if (appEnabled && channelEnabled) notificationEnabled = true;

        return notificationEnabled;
    }
}

/*
 * Turns a request for a notification in N seconds into a one-shot RTC_WAKEUP alarm whose broadcast
 * reaches LocalNotificationReceiver with the content as intent extras. Each id comes from
 * NotificationUtils and is also kept, as a string, in a private preferences set:
 * setLocalNotification adds it, onFired drops it when the alarm goes off, and
 * cancelLocalNotification consults the set before cancelling. The methods are synchronized on the
 * one instance so no two read-modify-write passes over that set interleave.
 */
package com.zalvovan.pushnotification.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.util.DLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with AlarmManager; LocalNotificationReceiver shows each one when
 * its alarm fires. The scheduled ids are kept in preferences so that cancelAll can reach them.
 */
public class LocalNotificationManager {
    /**
     * The receiver checks this action and ignores any other broadcast.
     */
    static final String ACTION_SHOW = "com.zalvovan.pushnotification.local.action.SHOW";

    /**
     * Keys shared with LocalNotificationReceiver, which reads them back from the fired intent.
     */
    static final String EXTRA_ID = "notificationId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_BODY = "body";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_GROUP = "group";
    static final String EXTRA_SMALL_IMAGE_URL = "smallImageURL";
    static final String EXTRA_BIG_IMAGE_URL = "bigImageURL";
    static final String EXTRA_OTHER_INFO = "otherInfo";

    private static final String SHARED_NAME = "local_notification_shared";
    private static final String KEY_SCHEDULED_IDS = "scheduled_ids";

    private static LocalNotificationManager INSTANCE = null;

    private LocalNotificationManager() {}

    public static synchronized LocalNotificationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LocalNotificationManager();
        }
        return INSTANCE;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    private Set<String> loadScheduledIds(Context context) {
        // Copied because the set preferences returns must not be edited in place; saving a new set
        // is what gets written.
        return new HashSet<>(getPreferences(context).getStringSet(KEY_SCHEDULED_IDS, new HashSet<>()));
    }

    private void saveScheduledIds(Context context, Set<String> ids) {
        getPreferences(context).edit().putStringSet(KEY_SCHEDULED_IDS, ids).apply();
    }

    /**
     * The same intent identifies the alarm for setting and for cancelling it.
     */
    private PendingIntent getAlarmIntent(Context context, int notificationId, Intent extras) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class).setAction(ACTION_SHOW);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Extras take no part in PendingIntent matching, only receiver, action and request code
        // do, so cancel can pass null extras and still hit the alarm set with them; the id as
        // request code keeps each notification's alarm separate.
        return PendingIntent.getBroadcast(context, notificationId, intent, NotificationUtils.getUpdateCurrentFlag());
    }

    public synchronized int setLocalNotification(String title, String body, int badge, int afterSec, String payload,
                                                 String actionListJson, String group, String sound, String smallImageURL,
                                                 String bigImageURL, String otherInfo, Context context) {
        int notificationId = NotificationUtils.getNotificationId(context);

        Intent extras = new Intent()
                .putExtra(EXTRA_ID, notificationId)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_BODY, body)
                .putExtra(EXTRA_PAYLOAD, payload)
                .putExtra(EXTRA_GROUP, group)
                .putExtra(EXTRA_SMALL_IMAGE_URL, smallImageURL)
                .putExtra(EXTRA_BIG_IMAGE_URL, bigImageURL)
                .putExtra(EXTRA_OTHER_INFO, otherInfo);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The long multiply avoids int overflow, e.g. 3,000,000 sec is 3e9 ms; a zero or negative
        // delay makes the alarm due at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + afterSec * 1000L,
                getAlarmIntent(context, notificationId, extras));

        // The id is recorded only after the alarm is set, as a string since preferences hold
        // string sets.
        Set<String> ids = loadScheduledIds(context);
        ids.add(String.valueOf(notificationId));
        saveScheduledIds(context, ids);

        DLog.d("Local notification " + notificationId + " scheduled after " + afterSec + " sec");
        return notificationId;
    }

    /**
     * True when the id was scheduled and not yet shown.
     */
    public synchronized boolean cancelLocalNotification(Context context, int notificationId) {
        Set<String> ids = loadScheduledIds(context);
        // An id never scheduled, already fired or already cancelled returns false without touching
        // AlarmManager.
        if (!ids.remove(String.valueOf(notificationId))) {
            return false;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context, notificationId, null));
        saveScheduledIds(context, ids);
        return true;
    }

    public synchronized void cancelAllLocalNotifications(Context context) {
        // Iterates a set loaded once while each nested cancel reloads and saves on its own, which
        // the reentrant lock allows; ids were written with String.valueOf, so parseInt reads them
        // back.
        for (String id : loadScheduledIds(context)) {
            cancelLocalNotification(context, Integer.parseInt(id));
        }
    }

    /**
     * Called when the alarm has fired, so the id is no longer scheduled.
     */
    synchronized void onFired(Context context, int notificationId) {
        // Removing an absent id is harmless; the set is saved either way.
        Set<String> ids = loadScheduledIds(context);
        ids.remove(String.valueOf(notificationId));
        saveScheduledIds(context, ids);
    }
}

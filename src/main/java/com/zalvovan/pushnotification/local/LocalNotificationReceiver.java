/*
 * Handles the broadcast scheduled by LocalNotificationManager. It first reports the id as fired,
 * then stops if the app is in the foreground and that is not allowed. Otherwise it copies the
 * intent extras into a NotificationPayload, attaches a launch intent carrying the game's payload
 * string, and passes it to NotificationController to show.
 */
package com.zalvovan.pushnotification.local;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.notification.NotificationController;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a local notification when its alarm fires. In the foreground it is shown only when
 * AllowForegroundLocalPush is set.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocalNotificationManager.ACTION_SHOW.equals(intent.getAction())) {
            return;
        }

        // 0 when the extra is missing.
        int notificationId = intent.getIntExtra(LocalNotificationManager.EXTRA_ID, 0);
        // Done before the foreground check so a suppressed notification still leaves the scheduled
        // set.
        LocalNotificationManager.getInstance().onFired(context, notificationId);

        if (NotificationUtils.isAppForeground(context) && !CPPNativeShredPref.getInstance().isAllowForegroundLocalPush()) {
            DLog.d("Foreground local notification is NOT allowed");
            return;
        }

        String title = Utils.optString(intent.getStringExtra(LocalNotificationManager.EXTRA_TITLE));
        String group = Utils.optString(intent.getStringExtra(LocalNotificationManager.EXTRA_GROUP));

        NotificationPayload payload = new NotificationPayload();
        payload.pushSendType = NotificationPayload.SendType.TYPE_LOCAL_PUSH;
        payload.notificationId = notificationId;
        // Every local notification shares group id 200000; an empty group becomes "Default", an
        // empty title the app's label.
        payload.notificationGroupId = 200000;
        payload.notificationGroupKey = group.isEmpty() ? "Default" : group;
        payload.contentTitle = title.isEmpty() ? Utils.getApplicationLabel(context) : title;
        payload.contentText = Utils.optString(intent.getStringExtra(LocalNotificationManager.EXTRA_BODY));
        // The small image URL fills the large icon.
        payload.largeIconUrl = Utils.optString(intent.getStringExtra(LocalNotificationManager.EXTRA_SMALL_IMAGE_URL));
        payload.bigPictureUrl = Utils.optString(intent.getStringExtra(LocalNotificationManager.EXTRA_BIG_IMAGE_URL));
        payload.customChannelId = getChannelId(Utils.optString(intent.getStringExtra(LocalNotificationManager.EXTRA_OTHER_INFO)));

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // The payload string rides on the activity intent so the game can read it when opened
            // from the notification.
            launchIntent.putExtra(LocalNotificationManager.EXTRA_PAYLOAD, intent.getStringExtra(LocalNotificationManager.EXTRA_PAYLOAD));
            // NEW_TASK lets the activity start from outside an activity context; SINGLE_TOP reuses
            // a running top instance instead of stacking another.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The notification id as request code keeps each notification's pending intent, and
            // its payload, separate.
            payload.clickIntent = PendingIntent.getActivity(context, notificationId, launchIntent, NotificationUtils.getUpdateCurrentFlag());
        }

        new NotificationController().showNotification(context, payload);
    }

    /**
     * otherInfo is JSON; its channelId names a local custom channel. "" when absent or bad.
     */
    private String getChannelId(String otherInfo) {
        if (otherInfo.isEmpty()) {
            return "";
        }
        try {
            // E.g. {"channelId":"event"} gives "event".
            return new JSONObject(otherInfo).optString("channelId", "");
        } catch (JSONException e) {
            return "";
        }
    }
}

/*
 * Registers Android notification channels, either from stored custom settings or as a fallback
 * high-importance channel with the id "default". createChannel picks the channel for a single
 * payload. updateCustomChannels syncs all stored settings with the device, then deletes removed
 * channels and, when configured, the default one. Each public entry point reloads the custom
 * settings singleton before reading from it.
 */
package com.zalvovan.pushnotification.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelManager {
    /**
     * Calling createNotificationChannel again with an existing id updates that channel's name and
     * description, but Android keeps the importance the user or first creation set. The returned
     * id is always settings.channelId.
     */
    private String createCustomChannel(Context context, NotificationSettings settings) {
        NotificationChannel notificationChannel = new NotificationChannel(settings.channelId,
                settings.getChannelNameByDeviceLanguage(), settings.getImportance());
        notificationChannel.setDescription(settings.getChannelDescriptionByDeviceLanguage());
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableLights(true);
        notificationChannel.setShowBadge(settings.showBadge);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

        return settings.channelId;
    }

    private void deleteNotificationChannel(Context context, ArrayList<String> channelIdList) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String channelId : channelIdList) {
            manager.deleteNotificationChannel(channelId);
        }
    }

    /**
     * This checks the app's declared target SDK, not the API level of the device it runs on.
     */
    private boolean isTargetingMoreThanTiramisu(Context context) {
        return context.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * A custom channel is used only when settings exist for the send type and custom id and carry
     * a non-empty channel id. In every other case the payload falls back to the "default" channel.
     */
    public String createChannel(Context context, NotificationPayload payload) {
        NotificationCustomSettings.getInstance().loadCustomSettings(context);
        NotificationSettings settings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(payload.pushSendType, payload.customChannelId);

        String channelId = "";
        if (settings != null && !settings.channelId.isEmpty()) {
            channelId = createCustomChannel(context, settings);
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = createDefaultChannel(context);
        }

        return channelId;
    }

    public String createDefaultChannel(Context context) {
        String channelId = "default";
        String channelName = Utils.getApplicationLabel(context);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription("");
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);

        return channelId;
    }

    /**
     * Does nothing when no custom settings are stored, so removed ids and the default channel are
     * then left untouched.
     */
    public void updateCustomChannels(Context context) {
        NotificationCustomSettings.getInstance().loadCustomSettings(context);
        ArrayList<NotificationSettings> list = NotificationCustomSettings.getInstance().getAllNotificationSettings();

        if (list.size() > 0) {
            if (isTargetingMoreThanTiramisu(context)) {
                for (NotificationSettings settings : list) {
                    createCustomChannel(context, settings);
                }
            } else {
                // Only update channels that already exist on the device
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Settings whose channel is not yet registered are skipped, so on this path this
                // method never creates a new custom channel.
                List<NotificationChannel> existNotificationChannels = manager.getNotificationChannels();
                for(NotificationChannel notificationChannel : existNotificationChannels) {
                    for (NotificationSettings settings : list) {
                        if (notificationChannel.getId().equals(settings.channelId)) {
                            createCustomChannel(context, settings);
                        }
                    }
                }
            }

            ArrayList<String> removedChannelIdList = NotificationCustomSettings.getInstance().getRemovedChannelIdList();
            if (!removedChannelIdList.isEmpty()) {
                deleteNotificationChannel(context, removedChannelIdList);
            }

            // Runs after the custom channels are created, so with this option on, payloads without
            // custom settings still recreate "default" through createChannel when shown.
            if (NotificationCustomSettings.getInstance().useOnlyCustomChannels()) {
                ArrayList<String> defaultChannelIdList = new ArrayList<>();
                defaultChannelIdList.add("default");
                deleteNotificationChannel(context, defaultChannelIdList);
            }
        }
    }
}

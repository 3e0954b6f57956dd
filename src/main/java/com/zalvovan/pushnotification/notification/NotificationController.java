/*
 * Builds and posts a push notification from a payload, together with a group summary notification.
 * showNotification reads the stored nickname, picks or creates a channel, resolves the matching
 * settings, then hands off to ImageLoader. The notification itself is built in the completion
 * callback, so it may run on a worker thread. Titles and messages can come from character variants
 * in which a placeholder token is replaced with the nickname, and the results are rendered as
 * HTML.
 */
package com.zalvovan.pushnotification.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

public class NotificationController {
    private enum TextType {
        TITLE,
        MESSAGE,
        BIG_TITLE,
        BIG_MESSAGE,
    }

    /**
     * The placeholder token in character texts that is replaced with the user's push nickname.
     */
    private static String CHARACTER_KEY = "NMG_KEY_CHARACTER";
    /**
     * Set in showNotification and read later inside the image callback, so a second call on the
     * same instance before the callback runs would overwrite it.
     */
    private NotificationSettings _notificationSettings;
    private String _characterName;

    public NotificationController() {
        _notificationSettings = null;
        _characterName = "";
    }

    /**
     * All three conditions are needed. An empty nickname or a text without the token falls back to
     * the plain payload text, and a null text would throw here.
     */
    private boolean canUseCharacterText(String characterText) {
        return (!_characterName.isEmpty() && !characterText.isEmpty() && characterText.contains(CHARACTER_KEY));
    }

    private Spanned fromHtml(String source) {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Example: characterTitle "Hi NMG_KEY_CHARACTER" with nickname "Ann" gives "Hi Ann". With an
     * empty nickname it returns contentTitle instead.
     */
    private String getCharacterText(NotificationPayload payload, TextType type) {
        switch (type) {
            case TITLE : {
                return (canUseCharacterText(payload.characterTitle)) ? payload.characterTitle.replace(CHARACTER_KEY, _characterName) : payload.contentTitle;
            }
            case MESSAGE : {
                return (canUseCharacterText(payload.characterMessage)) ? payload.characterMessage.replace(CHARACTER_KEY, _characterName) : payload.contentText;
            }
            case BIG_TITLE : {
                return (canUseCharacterText(payload.characterBigTitle)) ? payload.characterBigTitle.replace(CHARACTER_KEY, _characterName) : payload.bigContentTitle;
            }
            case BIG_MESSAGE : {
                return (canUseCharacterText(payload.characterBigMessage)) ? payload.characterBigMessage.replace(CHARACTER_KEY, _characterName) : payload.bigContentText;
            }
        }
        return "";
    }

    /**
     * getIdentifier returns 0 when the app has no drawable named "push_icon", and the application
     * icon is used in that case.
     */
    private int getSmallIconResourceId(Context context) {
        int smallIconResourceId = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        return (smallIconResourceId != 0) ? smallIconResourceId : context.getApplicationInfo().icon;
    }

    /**
     * Uses the same channel and group key as the child notification. GROUP_ALERT_CHILDREN keeps
     * the summary itself from making sound or vibration.
     */
    private Notification makeGroupNotification(Context context, NotificationPayload payload, String channelId) {
        Notification notification;
        String title = Utils.getApplicationLabel(context);
        NotificationCompat.Builder groupBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(title)
                .setSmallIcon(getSmallIconResourceId(context))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setGroup(payload.notificationGroupKey)
                .setGroupSummary(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setAutoCancel(true);

        // A color value of 0 is treated as unset, so fully transparent black can never be applied.
        if (_notificationSettings != null && _notificationSettings.getGroupNotificationIconColor() != 0) {
            groupBuilder.setColor(_notificationSettings.getGroupNotificationIconColor());
        }

        notification = groupBuilder.build();

        return notification;
    }

    public void showNotification(final Context context, final NotificationPayload payload) {
        // Returning here happens before any channel is created or image loaded.
        if (payload.contentText.isEmpty()) { // No show the notification
            return;
        }

        _characterName = CPPNativeShredPref.getInstance().getPushNickname();

        // Create notification channel
        NotificationChannelManager channelManager = new NotificationChannelManager();
        final String channelId = channelManager.createChannel(context, payload);

        // The lookup uses the channel id that was actually created, so a payload that fell back to
        // "default" gets settings keyed by "default" or else the default settings.
        NotificationSettings notificationSettings = NotificationCustomSettings.getInstance().getNotificationSettingsFromChannelId(payload.pushSendType, channelId);
        _notificationSettings = (notificationSettings != null) ? notificationSettings : NotificationCustomSettings.getInstance().getDefaultNotificationSettings();

        DLog.d("[" + payload.pushSendType.name() + "] NotificationSettings: " + _notificationSettings);

        ImageLoader imageLoader = new ImageLoader();
        imageLoader.setImageBitmap(payload, new ImageLoader.CompleteListener() {
            @Override
            public void onComplete() {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(fromHtml(getCharacterText(payload, TextType.TITLE)))
                        .setContentText(fromHtml(getCharacterText(payload, TextType.MESSAGE)))
                        .setSmallIcon(getSmallIconResourceId(context))
                        .setPriority((_notificationSettings != null) ? _notificationSettings.getPriority() : NotificationCompat.PRIORITY_MAX)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setAutoCancel(true);

                if (_notificationSettings != null && _notificationSettings.getNotificationIconColor() != 0) {
                    notificationBuilder.setColor(_notificationSettings.getNotificationIconColor()); // The notification icon color
                    DLog.d("[" + payload.pushSendType.name() + "] " + _notificationSettings.channelId);
                }

                notificationBuilder.setGroup(payload.notificationGroupKey)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);

                // largeIcon
                if (payload.largeIconBitmap != null) {
                    notificationBuilder.setLargeIcon(payload.largeIconBitmap);
                }

                // ↓ Expanded style (big picture or big text)
                String bigTitle = getCharacterText(payload, TextType.BIG_TITLE);
                // An empty big title or big message falls back to the collapsed title or message,
                // which may itself be the character text.
                if (bigTitle.isEmpty()) {
                    bigTitle = getCharacterText(payload, TextType.TITLE);
                }

                String bigMessage = getCharacterText(payload, TextType.BIG_MESSAGE);
                if (bigMessage.isEmpty()) {
                    bigMessage = getCharacterText(payload, TextType.MESSAGE);
                }
                NotificationCompat.Style style;
                if (payload.bigPictureBitmap != null) {
                    // Passing null to bigLargeIcon hides the large icon while expanded, so only
                    // the big picture shows.
                    style = new NotificationCompat.BigPictureStyle()
                            .bigPicture(payload.bigPictureBitmap)
                            .bigLargeIcon((Bitmap) null)
                            .setBigContentTitle(fromHtml(bigTitle))
                            .setSummaryText(fromHtml(bigMessage));
                } else {
                    style = new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(fromHtml(bigTitle))
                            .bigText(fromHtml(bigMessage));
                }
                notificationBuilder.setStyle(style);
                // ↑ Expanded style

                // Intent
                if (payload.clickIntent != null) {
                    notificationBuilder.setContentIntent(payload.clickIntent);
                }
                if (payload.dismissIntent != null) {
                    notificationBuilder.setDeleteIntent(payload.dismissIntent);
                }

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                // Show notification
                notificationManager.notify(payload.notificationId, notificationBuilder.build());

                // Show group summary notification
                Notification groupNotification = makeGroupNotification(context, payload, channelId);
                // The summary is reposted for every child. Because it shares notificationGroupId,
                // it replaces the earlier summary for that group.
                notificationManager.notify(payload.notificationGroupId, groupNotification);
            }
        });
    }
}

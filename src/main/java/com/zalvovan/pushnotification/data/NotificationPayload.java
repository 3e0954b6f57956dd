/*
 * Plain holder filled by a sender, such as the local-notification receiver, and read when the
 * notification is built; every field has a non-null default except the bitmaps and intents.
 */
package com.zalvovan.pushnotification.data;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * Everything one notification shows, from a remote message or a local notification.
 */
public class NotificationPayload {
    public enum SendType {
        TYPE_LOCAL_PUSH,
        TYPE_REMOTE_PUSH,
    }

    /**
     * Defaults to remote, so a local sender must set TYPE_LOCAL_PUSH itself.
     */
    public SendType pushSendType = SendType.TYPE_REMOTE_PUSH;

    public int notificationId = 0;
    public int notificationGroupId = 0;
    public String notificationGroupKey = "";
    public String customChannelId = "";
    public int remoteType = 0;

    public String contentTitle = "";
    public String contentText = "";
    public String bigContentTitle = "";
    public String bigContentText = "";
    public String characterTitle = "";
    public String characterMessage = "";
    public String characterBigTitle = "";
    public String characterBigMessage = "";

    public String largeIconUrl = "";
    public String bigPictureUrl = "";
    public Bitmap largeIconBitmap = null;
    public Bitmap bigPictureBitmap = null;

    /**
     * LocalNotificationReceiver leaves clickIntent null when the package has no launch intent.
     */
    public PendingIntent clickIntent = null;
    public PendingIntent dismissIntent = null;
}

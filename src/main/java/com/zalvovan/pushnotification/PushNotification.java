/*
 * Static facade over the notification managers: each public call logs through DLog and forwards to
 * a singleton or to a new NotificationChannelManager. Permission state is reported with three int
 * codes: GRANTED 0, DENIED -1 and NONE -99. NONE means the runtime notification permission does
 * not apply, either on devices below Android 13 or, when requesting, for apps targeting below it.
 * Asynchronous results come back through the two listener interfaces; the push token is fetched on
 * a new thread and delivered on the main looper. The setLocalNotification overloads replace null
 * strings with "" before scheduling.
 */
package com.zalvovan.pushnotification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.zalvovan.pushnotification.local.LocalNotificationManager;
import com.zalvovan.pushnotification.notification.NotificationChannelManager;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.permission.PermissionRequestManager;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.RemoteNotificationManager;
import com.zalvovan.pushnotification.util.DLog;

public class PushNotification
{
    public interface NotificationPermissionResultListener
    {
        void onRequestPermissionResult(int permissionCode);
    }

    public interface RemotePushTokenListener
    {
        void onNewToken(String remotePushToken);
    }

    public static int PERMISSION_CODE_GRANTED = 0;
    public static int PERMISSION_CODE_DENIED = -1;
    public static int PERMISSION_CODE_NONE = -99;

    public static void cancelAllLocalNotifications(Context context)
    {
        DLog.d("Call cancelAllLocalNotifications");

        LocalNotificationManager.getInstance().cancelAllLocalNotifications(context);
    }

    public static boolean cancelLocalNotification(Context context, int notificationID)
    {
        DLog.d("Call cancelLocalNotification : " + notificationID);

        return LocalNotificationManager.getInstance().cancelLocalNotification(context, notificationID);
    }

    public static int getCurrentNotificationPermissionCode(Context context)
    {
        DLog.d("Call getCurrentNotificationPermissionCode");

        // Starts as NONE, so devices below Android 13, where POST_NOTIFICATIONS is not a runtime
        // permission, report NONE instead of GRANTED or DENIED.
        int currentNotificationPermissionCode = PERMISSION_CODE_NONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            boolean hasNotificationPermission =
                    PermissionRequestManager.getInstance().areNotificationsEnabled(context);

            currentNotificationPermissionCode = hasNotificationPermission ?
                    PERMISSION_CODE_GRANTED : PERMISSION_CODE_DENIED;
        }

        return currentNotificationPermissionCode;
    }

    /**
     * 단말의 푸시 알람 설정이 enable 혹은 disable 인지 응답
     *
     * @param context The extended context.
     *
     * @return - 1 : disabled
     *         - 2: enabled
     */
    public static int getNotificationSetting(Context context)
    {
        DLog.d("Call getNotificationSetting");

        boolean enabled = NotificationUtils.isNotificationEnabled(context);

        // Maps the boolean to 2 for enabled and 1 for disabled, matching the values listed in the
        // Javadoc above.
        return enabled ? 2 : 1;
    }

    /**
     * Returns false when the target SDK cannot be read. getTargetSdkVersion(String) exists only
     * from Android 12 (S), and a missing package also leaves targetVersion at 0. The only caller
     * runs this on Android 13 or later, so the S branch is taken there.
     */
    private static boolean isTargetingMoreThanTiramisu(Context context)
    {
        int targetVersion = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            try
            {
                targetVersion = context.getPackageManager().getTargetSdkVersion(context.getPackageName());
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return targetVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public static void openAppNotificationSettings(Context context)
    {
        DLog.d("Call openAppNotificationSettings");

        PermissionRequestManager.getInstance().openAppNotificationSettings(context);
    }

    public static void requestNotificationPermission(final Context context,
                                                     final NotificationPermissionResultListener listener)
    {
        DLog.d("Call requestNotificationPermission");

        // Check the platform version is greater or equal than 13(Tiramisu)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Verify if the targets SDK version is not less than 13(Tiramisu)
            if (isTargetingMoreThanTiramisu(context))
            {
                String permissionList[] = {
                        "android.permission.POST_NOTIFICATIONS"
                };

                PermissionRequestManager.getInstance()
                        .requestPermission(context, permissionList,
                                new PermissionRequestManager.PermissionsResultListener()
                {
                    @Override
                    public void onRequestPermissionsResult(String[] permissions,
                                                           int[] grantResults, boolean isAllGrant)
                    {
                        // The request holds only POST_NOTIFICATIONS, so isAllGrant reflects that
                        // one permission.
                        int permissionCode = isAllGrant ?
                                PERMISSION_CODE_GRANTED : PERMISSION_CODE_DENIED;
                        listener.onRequestPermissionResult(permissionCode);
                    }
                });
            }
            else
            {
                // For an app targeting below 13 on an Android 13 device, the system shows its own
                // permission prompt once the app creates its first notification channel, so
                // creating the default channel takes the place of an explicit request; the
                // listener still gets NONE right away.
                NotificationChannelManager channelManager = new NotificationChannelManager();
                channelManager.createDefaultChannel(context);

                listener.onRequestPermissionResult(PERMISSION_CODE_NONE);
            }
        }
        else
        {
            listener.onRequestPermissionResult(PERMISSION_CODE_NONE);
        }
    }

    public static void requestRemotePushToken(final Context context, final RemotePushTokenListener listener)
    {
        DLog.d("Call requestRemotePushToken");

        // The token request runs on a new thread, and the result is re-posted to the context's
        // main looper, so onNewToken runs on the main thread whatever thread
        // RemoteNotificationManager completes on.
        new Thread(
                () -> RemoteNotificationManager.getInstance().requestRemotePushToken(new RemoteNotificationManager.RemotePushTokenListener() {
                    @Override
                    public void onComplete(final String jsonResult) {
                        DLog.d("onNewToken : " + jsonResult);
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onNewToken(jsonResult);
                            }
                        });
                    }
                })).start();
    }

    /**
     * Same as the full overload, with otherInfo set to "".
     */
    public static int setLocalNotification(String title, String body, int badge, int afterSec, String payload,
                                           String actionListJson, String group, String sound, String smallImageURL,
                                           String bigImageURL, Context context)
    {
        return setLocalNotification(title, body, badge, afterSec, payload, actionListJson, group,
                sound, smallImageURL, bigImageURL, "", context);
    }

    public static void setRemoteSettingResponse(String remoteSettingResponse)
    {
        DLog.d("Call setRemoteSettingResponse : " + remoteSettingResponse);

        // NotificationSharedPref is fetched here without a context; ApplicationInitProvider calls
        // getInstanceWithInit with the application context at process start.
        NotificationSharedPref sharedPref = NotificationSharedPref.getInstance();
        sharedPref.saveRemoteSettingResponse(remoteSettingResponse);
    }

    public static void updateCustomChannels(Context context)
    {
        DLog.d("Call updateCustomChannels");

        NotificationChannelManager channelManager = new NotificationChannelManager();
        channelManager.updateCustomChannels(context);
    }

    /**
     * Each null string argument is passed on as "", so the manager receives no null strings; badge
     * and afterSec pass through unchanged, and the int from LocalNotificationManager is returned
     * as is.
     */
    public static int setLocalNotification(String title, String body, int badge, int afterSec, String payload,
                                           String actionListJson, String group, String sound, String smallImageURL,
                                           String bigImageURL, String otherInfo, Context context)
    {
        return LocalNotificationManager.getInstance().setLocalNotification(
                (title == null) ? "" : title,
                (body == null) ? "" : body,
                badge,
                afterSec,
                (payload == null) ? "" : payload,
                (actionListJson == null) ? "" : actionListJson,
                (group == null) ? "" : group,
                (sound == null) ? "" : sound,
                (smallImageURL == null) ? "" : smallImageURL,
                (bigImageURL == null) ? "" : bigImageURL,
                (otherInfo == null) ? "" : otherInfo,
                context);
    }
}

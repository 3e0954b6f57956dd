/*
 * Checks runtime permissions and, when any are missing, asks for them through
 * PermissionRequestActivity, then reports the outcome to a PermissionsResultListener.
 * requestPermission computes grant results first. If everything is already granted it answers
 * synchronously. Otherwise it hands the activity a ResultReceiver bound to the main looper, and
 * that receiver's callback recomputes the results, because the activity sends none back.
 * POST_NOTIFICATIONS is counted as granted below API 33. The manager keeps no state beyond its
 * lazily created single instance.
 */
package com.zalvovan.pushnotification.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class PermissionRequestManager {

    private static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";

    private static PermissionRequestManager INSTANCE = null;

    public interface PermissionsResultListener {
        void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean isAllGranted);
    }


    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PermissionRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PermissionRequestManager();
        }

        return INSTANCE;
    }

    private PermissionRequestManager() {}

    private int[] getGrantResult(final Context context, final String[] permissions) {
        int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // For example, on API 32 the request {POST_NOTIFICATIONS, CAMERA} yields
            // {PERMISSION_GRANTED, checkSelfPermission(CAMERA)}; only the second entry is really
            // checked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && permissions[i].equals(PERMISSION_POST_NOTIFICATIONS)) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                grantResults[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
            }
        }

        return grantResults;
    }

    /**
     * Only PERMISSION_DENIED counts as failure; an empty array returns true.
     */
    private boolean isAllGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public boolean areNotificationsEnabled(Context context) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }
    /**
     * Opens the system notification settings page for this app; NEW_TASK allows calling it from a
     * non-activity context.
     */
    public void openAppNotificationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());

        context.startActivity(intent);
    }

    public void requestPermission(final Context context, final String[] permissions, final PermissionsResultListener permissionsResultListener) {
        int[] grantResults = getGrantResult(context, permissions);
        boolean isAllGranted = isAllGranted(grantResults);

        if (!isAllGranted) {
            // The handler on the main looper makes onReceiveResult, and therefore the listener,
            // run on the main thread.
            PermissionRequestActivity.requestPermission(context, permissions, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);

                    // Grant state is read again here because the activity's result bundle is
                    // empty.
                    int[] grantResults = getGrantResult(context, permissions);
                    permissionsResultListener.onRequestPermissionsResult(permissions, grantResults, isAllGranted(grantResults));
                }
            });
        } else {
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
            // permission as granted without re-checking.
            permissionsResultListener.onRequestPermissionsResult(permissions, new int[permissions.length], true);
        }
    }
}

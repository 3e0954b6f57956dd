/*
 * Drives PushNotification's static API under Robolectric: local notifications scheduled through
 * AlarmManager and posted through NotificationManager, cancellation, permission prompts via
 * PermissionRequestActivity, notification state, remote push token requests, and channels built
 * from a stored remote-setting response. setUp clears the NotificationCustomSettings and
 * RemoteNotificationManager singletons before launching, so each test builds them afresh. Local
 * notifications are checked in two steps: schedule registers an alarm, then fireAlarms sends those
 * alarms so the receiver can post. Foreground gating reads flags from the cpp_native_shared
 * preferences.
 */
package com.zalvovan.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.evrivel.unreal.GameActivity;
import com.zalvovan.pushnotification.notification.NotificationCustomSettings;
import com.zalvovan.pushnotification.permission.PermissionRequestActivity;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.RemoteNotificationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.ShadowTargetSdkPackageManager.class)
public class PushNotificationTest {
    /** Robolectric's package manager lacks getTargetSdkVersion(String): it answers from the manifest. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowTargetSdkPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected int getTargetSdkVersion(String packageName) {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
        }
    }

    private GameActivity activity;
    private Context app;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        AppStart.setField(NotificationCustomSettings.class, null, "instance", null);
        AppStart.setField(RemoteNotificationManager.class, null, "INSTANCE", null);
        activity = AppStart.launch();
        app = activity.getApplicationContext();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Every notification gets the body "Come back" and the payload {"reward":1}. The returned id
     * is what cancelLocalNotification and getNotification take, and the 60 puts the trigger 60 000
     * ms after the call.
     */
    private int schedule(String title, String otherInfo) {
        return PushNotification.setLocalNotification(title, "Come back", 0, 60, "{\"reward\":1}", "", "", "", "", "", otherInfo, activity);
    }

    /**
     * Sends the PendingIntent of every alarm on the shadow's list, then idles so the resulting
     * broadcasts run and post their notifications.
     */
    private void fireAlarms() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarm.operation.send();
        }
        AppStart.idle();
    }

    @Test
    public void providerAtStartReadiesThePreferences() {
        // The response is stored and read back verbatim through NotificationSharedPref.
        PushNotification.setRemoteSettingResponse("{\"resultData\":{}}");
        assertEquals("{\"resultData\":{}}", NotificationSharedPref.getInstance().loadRemoteSettingResponse());
    }

    @Test
    public void localNotificationIsScheduledThenShownInItsChannel() throws Exception {
        // Background, so the foreground flags play no part in this test.
        AppStart.setForeground(app, false);
        long before = System.currentTimeMillis();
        int first = schedule("Energy is full", "{\"channelId\":\"local_event\"}");
        int second = schedule("Daily gift", "{\"channelId\":\"not_defined\"}");
        // Ids are handed out consecutively.
        assertEquals(first + 1, second);
        long trigger = shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime;
        // The window allows for time spent inside the call: the trigger must fall 60 000 ms after
        // some instant between before and the assertion.
        assertTrue(trigger >= before + 60000 && trigger <= System.currentTimeMillis() + 60000);

        fireAlarms();
        Notification shown = shadowOf(notificationManager).getNotification(first);
        assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("local_event", shown.getChannelId());
        // An unknown channelId falls back to the "default" channel.
        assertEquals("default", shadowOf(notificationManager).getNotification(second).getChannelId());
        Intent launch = shadowOf(shown.contentIntent).getSavedIntent();
        // The payload string returns as the "payload" extra of the intent the notification opens.
        assertEquals("{\"reward\":1}", launch.getStringExtra("payload"));
    }

    @Test
    public void localNotificationInForegroundNeedsPermissionFromGame() throws Exception {
        AppStart.setForeground(app, true);
        // In the foreground without the flag the alarm still fires, but nothing is posted under
        // its id.
        int blocked = schedule("Blocked", "");
        fireAlarms();
        assertNull(shadowOf(notificationManager).getNotification(blocked));

        // commit writes synchronously, so the flag is visible when the next alarm fires.
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString("AllowForegroundLocalPush", "true").commit();
        int allowed = schedule("Allowed", "");
        fireAlarms();
        assertNotNull(shadowOf(notificationManager).getNotification(allowed));
    }

    @Test
    public void cancelLocalNotifications() {
        int first = schedule("One", "");
        schedule("Two", "");
        // Cancelling returns true only once per id. A repeat or an id never scheduled returns
        // false, and only Two's alarm remains.
        assertTrue(PushNotification.cancelLocalNotification(app, first));
        assertFalse(PushNotification.cancelLocalNotification(app, first));
        assertFalse(PushNotification.cancelLocalNotification(app, 12345));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());

        schedule("Three", "");
        // Removes every remaining alarm, both Two and the newly added Three.
        PushNotification.cancelAllLocalNotifications(app);
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void notificationPermissionIsAskedThroughPermissionActivity() {
        List<Integer> codes = new ArrayList<>();
        // The request starts PermissionRequestActivity instead of prompting directly. Building
        // that activity from the started intent plays the prompt's part.
        PushNotification.requestNotificationPermission(app, codes::add);
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());

        PermissionRequestActivity prompt = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // 0 and -1 are Android's PERMISSION_GRANTED and PERMISSION_DENIED. Here the shadow's
        // permission state and the result array agree, so the callback gets GRANTED and the prompt
        // finishes itself.
        prompt.onRequestPermissionsResult(9999, new String[] { Manifest.permission.POST_NOTIFICATIONS }, new int[] { 0 });
        AppStart.idle();
        assertEquals(List.of(PushNotification.PERMISSION_CODE_GRANTED), codes);
        assertTrue(prompt.isFinishing());

        // Second round: the permission and the result both say denied, so DENIED is appended after
        // the earlier GRANTED.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushNotification.requestNotificationPermission(app, codes::add);
        prompt = Robolectric.buildActivity(PermissionRequestActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup().get();
        prompt.onRequestPermissionsResult(9999, new String[] { Manifest.permission.POST_NOTIFICATIONS }, new int[] { -1 });
        AppStart.idle();
        assertEquals(List.of(PushNotification.PERMISSION_CODE_GRANTED, PushNotification.PERMISSION_CODE_DENIED), codes);
    }

    @Test
    public void notificationStateAndSettingsScreen() {
        // With notifications enabled the code is GRANTED and the setting 2. Disabling them flips
        // these to DENIED and 1.
        assertEquals(PushNotification.PERMISSION_CODE_GRANTED, PushNotification.getCurrentNotificationPermissionCode(app));
        assertEquals(2, PushNotification.getNotificationSetting(app));
        shadowOf(notificationManager).setNotificationsEnabled(false);
        assertEquals(PushNotification.PERMISSION_CODE_DENIED, PushNotification.getCurrentNotificationPermissionCode(app));
        assertEquals(1, PushNotification.getNotificationSetting(app));

        // Opens the system app-notification settings screen for this package.
        PushNotification.openAppNotificationSettings(app);
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void remotePushTokenAnswersOnceAtATime() throws Exception {
        List<String> answers = new ArrayList<>();
        // Polls for up to 5 seconds until the manager marks a token request as running, so the
        // second request lands while the first is still in flight.
        PushNotification.requestRemotePushToken(app, answers::add);
        RemoteNotificationManager manager = RemoteNotificationManager.getInstance();
        long end = System.currentTimeMillis() + 5000;
        while (!(Boolean) AppStart.getField(RemoteNotificationManager.class, manager, "mIsRequestingToken") && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        PushNotification.requestRemotePushToken(app, answers::add);
        // The first answer waits on the main looper, so the second request finds the first running.
        Thread.sleep(300);
        AppStart.await(() -> answers.size() == 2);

        // Which answer is the busy one is not fixed, so it is found by code -1. The other carries
        // the token, and its granted value of 2 matches what getNotificationSetting returns while
        // notifications are enabled.
        int busyIndex = answers.get(0).contains("\"code\":-1") ? 0 : 1;
        JSONObject busy = new JSONObject(answers.get(busyIndex));
        JSONObject token = new JSONObject(answers.get(1 - busyIndex));
        assertEquals(-1, busy.getInt("code"));
        assertEquals(0, token.getInt("code"));
        assertEquals("success", token.getString("message"));
        assertEquals(2, token.getInt("granted"));
        assertFalse(token.getString("token").isEmpty());
    }

    @Test
    public void customChannelsFollowTheSettings() throws Exception {
        // Template for one channel entry: id, name, description built from the third argument, and
        // locale en_US.
        String channel = "[{\"id\":\"%s\",\"name\":\"%s\",\"description\":\"About %s\",\"locale\":\"en_US\"}]";
        PushNotification.setRemoteSettingResponse("{\"errorCode\":0,\"resultData\":{\"channelDefaultLocale\":\"en_US\",\"channelList\":["
                + String.format(channel, "notice", "Notices", "notices") + "," + String.format(channel, "event", "Events", "events") + "]}}");
        // A pre-existing "default" channel, which the update must delete.
        notificationManager.createNotificationChannel(new NotificationChannel("default", "Game", NotificationManager.IMPORTANCE_HIGH));
        PushNotification.updateCustomChannels(app);

        // local_event takes its name "Events" from the event entry but keeps its own description,
        // not "About events".
        NotificationChannel local = notificationManager.getNotificationChannel("local_event");
        assertEquals("Events", local.getName().toString());
        assertEquals("Event reminders", local.getDescription());
        assertEquals("Notices", notificationManager.getNotificationChannel("notice").getName().toString());
        assertNotNull(notificationManager.getNotificationChannel("event"));
        assertNull(notificationManager.getNotificationChannel("default"));

        // A response without the event entry makes the next update delete that channel and keep
        // notice, so channels follow the latest list.
        PushNotification.setRemoteSettingResponse("{\"errorCode\":0,\"resultData\":{\"channelList\":[" + String.format(channel, "notice", "Notices", "notices") + "]}}");
        PushNotification.updateCustomChannels(app);
        assertNull(notificationManager.getNotificationChannel("event"));
        assertNotNull(notificationManager.getNotificationChannel("notice"));
    }
}

/*
 * Feeds FCM messages into FCMService and checks both the notification it posts and the log
 * requests it sends to the HttpStandIn found at the LogURL preference. setUp writes
 * cpp_native_shared preferences (CommonLogJson with the game code and PID, LogURL and
 * PushNickname) and puts the app in the background; tearDown closes the server. receive builds a
 * message with URL-encoded title and alert, a content-data JSON and an optional pushId, then
 * starts the service with it. loggedEvents decodes each posted body into event types, so tests
 * assert which events were sent and in what order.
 */
package com.zalvovan.pushnotification.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrivel.unreal.GameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;
import testsupport.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    private HttpStandIn logServer;
    private GameActivity activity;
    private Context app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so its requests list holds only this test's logs.
        logServer = new HttpStandIn();
        activity = AppStart.launch();
        app = activity.getApplicationContext();
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        setPref("CommonLogJson", "{\"I_GameCode\":\"game1\",\"I_PID\":\"pid-7\"}");
        setPref("LogURL", logServer.url("/log"));
        setPref("PushNickname", "Knight");
        AppStart.setForeground(app, false);
    }

    @After
    public void tearDown() {
        logServer.close();
    }

    private void setPref(String key, String value) {
        app.getSharedPreferences("cpp_native_shared", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private void receive(String pushId) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Hello%20there")
                .putExtra("alert", "New%20season")
                .putExtra("content-data", "{\"characterTitle\":\"NMG_KEY_CHARACTER, welcome back\","
                        + "\"big-alert\":\"Long text\",\"execute-data\":{\"url\":\"https://example.com/event\"}}");
        // Whether pushId is present decides which foreground flag lets the push be shown.
        if (pushId != null) {
            message.putExtra("pushId", pushId);
        }
        Robolectric.buildService(FCMService.class, message).create().startCommand(0, 1);
    }

    /**
     * Newest posted notification whose title is not "Game", or null when there is none.
     */
    private Notification latest() {
        List<Notification> all = shadowOf(notificationManager).getAllNotifications();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!all.get(i).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Game")) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The event types of every log body the server received, in order. */
    private List<String> loggedEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (HttpStandIn.Request request : logServer.requests) {
            assertTrue(request.body.startsWith("body="));
            // substring(5) drops the "body=" prefix. Every body must carry the I_PID from
            // CommonLogJson.
            JSONObject root = new JSONObject(request.body.substring(5));
            assertEquals("pid-7", root.getString("I_PID"));
            JSONArray logs = root.getJSONArray("I_LogDes");
            for (int i = 0; i < logs.length(); i++) {
                // Each log entry nests its own I_LogDes object holding the eventType.
                events.add(logs.getJSONObject(i).getJSONObject("I_LogDes").getString("eventType"));
            }
        }
        return events;
    }

    @Test
    public void messageIsShownAndReceivedLogSent() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Seoul time is set only around receive. I_NMRequestTime must still fall between the
        // epoch-millisecond readings taken around the call, so the time zone does not shift it;
        // the finally block restores the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        long before = System.currentTimeMillis();
        try {
            receive("push-1");
        } finally {
            TimeZone.setDefault(zone);
        }
        long after = System.currentTimeMillis();
        Notification shown = latest();
        // characterTitle replaces the title, with NMG_KEY_CHARACTER swapped for the PushNickname
        // "Knight". The alert's %20 is decoded to a space.
        assertEquals("Knight, welcome back", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New season", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        AppStart.await(() -> logServer.requests.size() == 1);
        assertEquals(List.of("RECEIVED"), loggedEvents());
        long requestTime = new JSONObject(logServer.requests.get(0).body.substring(5)).getLong("I_NMRequestTime");
        assertTrue(requestTime >= before && requestTime <= after);
    }

    @Test
    public void pushOffIsLoggedWhenNotificationsAreOff() throws Exception {
        // With notifications off, one request carries two events: RECEIVED and then PUSH_OFF.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        receive("push-1");
        AppStart.await(() -> logServer.requests.size() == 1);
        assertEquals(List.of("RECEIVED", "PUSH_OFF"), loggedEvents());
    }

    @Test
    public void withoutGameCodeNothingIsShownOrSent() throws Exception {
        // With CommonLogJson unparseable nothing is posted or sent; the sleep gives any
        // asynchronous work 200 ms to show up.
        setPref("CommonLogJson", "not json");
        receive("push-1");
        Thread.sleep(200);
        assertNull(latest());
        assertEquals(0, logServer.requests.size());
    }

    @Test
    public void foregroundShowsOnlyAllowedPushes() throws Exception {
        AppStart.setForeground(app, true);
        // In the foreground both pushes stay hidden, yet four log requests follow, two of them
        // RECEIVED_RUN.
        receive("push-1");
        receive(null);
        assertNull(latest());
        AppStart.await(() -> logServer.requests.size() == 4);
        assertEquals(4, loggedEvents().size());
        assertEquals(2, java.util.Collections.frequency(loggedEvents(), "RECEIVED_RUN"));

        // AllowForegroundNoticePush shows only the push with a pushId; the pushId-less push stays
        // hidden until AllowForegroundGamePush is set. cancelAll makes sure latest only sees
        // notifications posted afterwards.
        setPref("AllowForegroundNoticePush", "true");
        receive("push-2");
        assertNotNull(latest());
        notificationManager.cancelAll();
        receive(null);
        assertNull(latest());
        setPref("AllowForegroundGamePush", "true");
        receive(null);
        assertNotNull(latest());
    }

    @Test
    public void clickSendsClickLogAndOpensExecuteUrl() throws Exception {
        receive("push-1");
        AppStart.await(() -> logServer.requests.size() == 1);
        // The content intent starts an activity. Building GameActivity from that intent sends the
        // CLICK log and opens an ACTION_VIEW on the execute-data URL.
        latest().contentIntent.send();
        Intent launch = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(GameActivity.class, launch).setup();
        AppStart.await(() -> logServer.requests.size() == 2);

        assertEquals(List.of("RECEIVED", "CLICK"), loggedEvents());
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/event"), opened.getData());

        String clickAction = app.getPackageName() + ".push.action.CLICK";
        // A broadcast on the package's click action whose pushExecuteUrl uses the myapp scheme
        // starts no activity. Idling the main looper delivers the broadcast before the check.
        app.sendBroadcast(new Intent(clickAction).setPackage(app.getPackageName())
                .putExtra("pushExecuteUrl", "myapp://open?next=https://example.com/event"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void dismissSendsDismissLog() throws Exception {
        receive("push-1");
        AppStart.await(() -> logServer.requests.size() == 1);
        // Sending the delete intent adds a DISMISS log after RECEIVED.
        latest().deleteIntent.send();
        AppStart.await(() -> logServer.requests.size() == 2);
        assertEquals(List.of("RECEIVED", "DISMISS"), loggedEvents());
    }
}

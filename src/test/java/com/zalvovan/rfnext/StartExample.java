/*
 * Walks once through the app's entry points and prints each reply instead of asserting. It
 * launches GameActivity through AppStart, sends RunJavaFunc commands, signs in to Play Games and
 * asks for a player id, unlocks and queries an achievement, sets up billing for one registered
 * product, and schedules a local notification that fires while the app is in the background. Each
 * asynchronous step is followed by idle so that its callback prints before the next call.
 */
package com.zalvovan.rfnext;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.evrivel.unreal.GameActivity;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.zalvovan.googleplay.GooglePlayBillingProvider;
import com.zalvovan.pgs.PGS;
import com.zalvovan.pushnotification.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;

/**
 * The start: creates the providers as Android does at process start (AppStart.launch), launches
 * the engine's activity, then makes a few of the calls the game's native code makes and prints what comes back.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Idles the main looper 20 times with 10 ms pauses, about 200 ms in all, so work finishing on
     * background threads can post back and run; unlike AppStart.await, it checks no condition and
     * never fails.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        GameActivity activity = AppStart.launch();
        AndroidLogic logic = activity.androidLogic;

        System.out.println("RunJavaFunc ShowToast -> " + logic.RunJavaFunc("{\"Command\":\"ShowToast\",\"Text\":\"Hello\"}"));
        System.out.println("RunJavaFunc GetNetworkConnectionStatus -> " + logic.RunJavaFunc("{\"Command\":\"GetNetworkConnectionStatus\"}"));

        PGS.signIn(activity, (success, msg, json) -> System.out.println("PGS.signIn -> " + success + ", " + msg));
        idle();
        PGS.getPlayerIdWithAuthCode(activity, "web-client-id", (success, msg, json) -> System.out.println("PGS.getPlayerIdWithAuthCode -> " + json));
        idle();

        PlayGames.defineAchievement("first_win", Achievement.TYPE_STANDARD, 0);
        logic.RFUnlockGoogleAchievement("first_win", (success, id, error) -> System.out.println("RFUnlockGoogleAchievement -> " + success));
        idle();
        logic.RFQueryGoogleAchievements((success, json, error) -> System.out.println("RFQueryGoogleAchievements -> " + json));
        idle();

        // The product must be registered before getSkuList asks for it; the price is given in
        // micro-units, so 990000 is $0.99.
        BillingClient.registerProduct(new ProductDetails("gem_100", "inapp", "100 gems", "A pouch of gems", "$0.99", 990000, "USD", null));
        // Billing setup finishes during the idle, before the billing country and product list are
        // asked for.
        GooglePlayBillingProvider.createBillingClient(activity, response -> System.out.println("purchase listener -> " + response));
        idle();
        System.out.println("getBillingConfigCountry -> " + GooglePlayBillingProvider.getBillingConfigCountry());
        GooglePlayBillingProvider.getSkuList("{\"skuType\":\"inapp\",\"skuList\":[\"gem_100\"]}",
                response -> System.out.println("getSkuList -> " + response));
        idle();

        // The returned id is used below to look up the posted notification; 60 matches the minute
        // the alarm waits.
        int id = PushNotification.setLocalNotification("Energy is full", "Come back and play", 0, 60, "{}", "", "", "", "", "", activity);
        System.out.println("setLocalNotification -> " + id);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The player leaves the game; a minute later the alarm fires.
        AppStart.setForeground(activity, false);
        // Sending the scheduled alarm's PendingIntent fires it at once instead of waiting a
        // minute; the process was marked cached just before, so the alarm arrives while the app is
        // in the background.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        idle();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notificationManager).getNotification(id);
        // Prints none if no notification with that id was posted.
        System.out.println("notification shown -> " + (shown == null ? "none" : shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}

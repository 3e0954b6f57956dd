/*
 * Exercises AndroidLogic, the object GameActivity exposes to the game's native code. It covers the
 * RunJavaFunc JSON command dispatcher, the native init and detect-notify calls, and the Play Games
 * achievement query, unlock and set-steps calls with their callbacks. A shadow replaces the native
 * methods so each call is recorded as a string, and setUp resets the static PlayGames state before
 * launching the app through AppStart. Asynchronous results are gathered into lists and waited for
 * with AppStart.await, which idles the main looper until the expected count arrives.
 */
package com.zalvovan.rfnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.evrivel.unreal.GameActivity;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.play.core.review.ReviewManager;
import com.zalvovan.pgs.PGS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLogicTest.ShadowAndroidLogic.class)
public class AndroidLogicTest {
    /** Records what reaches the game's native side. */
    @Implements(AndroidLogic.class)
    public static class ShadowAndroidLogic {
        /**
         * Static so the shadow and the test share it; setUp clears it because the list outlives
         * each test.
         */
        static final List<String> nativeCalls = new ArrayList<>();

        @Implementation
        protected void NativeInit() {
            nativeCalls.add("NativeInit");
        }

        @Implementation
        protected void NativeNMSSOnDetectNotify(int code, String msg) {
            nativeCalls.add("NMSS " + code + " " + msg);
        }
    }

    private GameActivity activity;
    private AndroidLogic logic;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowAndroidLogic.nativeCalls.clear();
        // signedIn and the achievements map are statics of PlayGames that persist across tests;
        // without this reset, an earlier sign-in or defined achievement would leak into the next
        // test.
        AppStart.setField(PlayGames.class, null, "signedIn", false);
        ((Map<?, ?>) AppStart.getField(PlayGames.class, null, "achievements")).clear();
        // Launching runs the providers and the activity lifecycle, and NativeInit is recorded
        // during it, so nativeCalls already holds NativeInit before any test body runs.
        activity = AppStart.launch();
        logic = activity.androidLogic;
    }

    private void signIn() {
        // The sign-in result is ignored; idling the looper lets it land before the caller goes on.
        PGS.signIn(activity, (success, msg, json) -> {});
        AppStart.idle();
    }

    private AndroidLogic.RFGoogleAchievementWriteCallback writeCallback() {
        // Each result is flattened to success|id|error, so a successful write with an empty error
        // reads true|std|.
        return (success, id, error) -> results.add(success + "|" + id + "|" + error);
    }

    private JSONObject query() throws Exception {
        List<String> json = new ArrayList<>();
        // The query answers asynchronously; only the first JSON text received is parsed, and it
        // carries success and items keys.
        logic.RFQueryGoogleAchievements((success, achievementsJson, error) -> json.add(achievementsJson));
        AppStart.await(() -> !json.isEmpty());
        return new JSONObject(json.get(0));
    }

    @Test
    public void initAndDetectNotifyReachNativeSide() {
        logic.NMSSOnDetectNotify(7, "speed hack");
        // NativeInit came from the launch in setUp; the detect call is forwarded with its code and
        // message unchanged.
        assertEquals(List.of("NativeInit", "NMSS 7 speed hack"), ShadowAndroidLogic.nativeCalls);
    }

    @Test
    public void showToastShowsTextAndReturnsFlag() {
        // RunJavaFunc returns its reply synchronously as JSON text, while the toast itself is
        // posted to the main looper, hence the idle before reading it.
        assertEquals("{\"flag\":1}", logic.RunJavaFunc("{\"Command\":\"ShowToast\",\"Text\":\"hi\"}"));
        AppStart.idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void runJavaFuncAnswersEmptyForBadCommands() {
        // A missing Text, input that is not JSON, a missing Command and an unknown Command all
        // produce {} rather than an exception.
        assertEquals("{}", logic.RunJavaFunc("{\"Command\":\"ShowToast\"}"));
        assertEquals("{}", logic.RunJavaFunc("not json"));
        assertEquals("{}", logic.RunJavaFunc("{\"Text\":\"hi\"}"));
        assertEquals("{}", logic.RunJavaFunc("{\"Command\":\"Unknown\"}"));
    }

    @Test
    public void inAppReviewLaunchesTheFlow() {
        int before = ReviewManager.getFlowsShown();
        logic.RunJavaFunc("{\"Command\":\"InAppReview\"}");
        // The flow is shown asynchronously, so the count is compared with its value before the
        // call instead of a fixed number.
        AppStart.await(() -> ReviewManager.getFlowsShown() == before + 1);
    }

    @Test
    public void wifiSignalLevelFollowsTheConnection() throws Exception {
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // A 50 percent Wi-Fi signal is read back as level 2.
        assertEquals(2, new JSONObject(logic.RunJavaFunc("{\"Command\":\"GetWifiSignalLevel\"}")).getInt("returnValue"));
    }

    @Test
    public void cellSignalLevelNeedsLocationPermission() throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder()
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-115).setRssi(-90).build()).build()));
        // The expected level is computed by the platform from the same LTE cell, so the test does
        // not depend on how RSRP -115 and RSSI -90 map to a level.
        int expected = ((android.telephony.CellInfoLte) telephonyManager.getAllCellInfo().get(0)).getCellSignalStrength().getLevel();
        String command = "{\"Command\":\"GetCellSignalLevel\"}";

        // Without ACCESS_FINE_LOCATION the command answers 4, the same value it gives when there
        // is no cell info at all.
        assertEquals(4, new JSONObject(logic.RunJavaFunc(command)).getInt("returnValue"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Ensures the real level differs from 4; otherwise the step after granting the permission
        // would prove nothing.
        assertTrue(expected < 4);
        assertEquals(expected, new JSONObject(logic.RunJavaFunc(command)).getInt("returnValue"));
        // A null cell list falls back to 4 even with the permission granted.
        shadowOf(telephonyManager).setAllCellInfo(null);
        assertEquals(4, new JSONObject(logic.RunJavaFunc(command)).getInt("returnValue"));
    }

    @Test
    public void networkConnectionStatusFollowsActiveNetwork() throws Exception {
        String command = "{\"Command\":\"GetNetworkConnectionStatus\"}";
        // Answers 1 while an active network exists and 0 once the active network info is null.
        assertEquals(1, new JSONObject(logic.RunJavaFunc(command)).getInt("returnValue"));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, new JSONObject(logic.RunJavaFunc(command)).getInt("returnValue"));
    }

    @Test
    public void achievementsQueryUnlockAndSetSteps() throws Exception {
        // A standard achievement is defined with 0 total steps and an incremental one with 10; the
        // query lists them in definition order.
        PlayGames.defineAchievement("std", Achievement.TYPE_STANDARD, 0);
        PlayGames.defineAchievement("inc", Achievement.TYPE_INCREMENTAL, 10);
        signIn();

        JSONArray items = query().getJSONArray("items");
        assertEquals("{\"achievementKey\":\"std\",\"isUnlocked\":false,\"isIncremental\":false,\"currentSteps\":0,\"totalSteps\":0}",
                items.getJSONObject(0).toString());
        assertEquals("{\"achievementKey\":\"inc\",\"isUnlocked\":false,\"isIncremental\":true,\"currentSteps\":0,\"totalSteps\":10}",
                items.getJSONObject(1).toString());

        logic.RFUnlockGoogleAchievement("std", writeCallback());
        logic.RFSetStepsGoogleAchievement("inc", 4, writeCallback());
        AppStart.await(() -> results.size() == 2);
        // Both writes succeed with an empty error, and their results arrive only after the looper
        // is idled.
        assertEquals(List.of("true|std|", "true|inc|"), results);

        JSONObject document = query();
        assertTrue(document.getBoolean("success"));
        assertTrue(document.getJSONArray("items").getJSONObject(0).getBoolean("isUnlocked"));
        // Setting 4 of 10 steps shows up as currentSteps 4 on the incremental item.
        assertEquals(4, document.getJSONArray("items").getJSONObject(1).getInt("currentSteps"));
    }

    @Test
    public void achievementWritesFailWithTheirTexts() {
        PlayGames.defineAchievement("std", Achievement.TYPE_STANDARD, 0);
        logic.RFUnlockGoogleAchievement("std", writeCallback());
        AppStart.await(() -> results.size() == 1);
        // Before sign-in, writes fail with the authentication text even for a defined achievement.
        assertEquals("false|std|Google Play is not authenticated | Authenticated=false", results.get(0));

        signIn();
        results.clear();
        // Four failing writes, in order: 0 steps is refused by its own check, an empty id is
        // reported as empty with an empty id field, an unknown id fails with status 3001, and
        // setting steps on a standard achievement fails with status 3002.
        logic.RFSetStepsGoogleAchievement("std", 0, writeCallback());
        logic.RFUnlockGoogleAchievement("", writeCallback());
        logic.RFUnlockGoogleAchievement("missing", writeCallback());
        logic.RFSetStepsGoogleAchievement("std", 3, writeCallback());
        AppStart.await(() -> results.size() == 4);
        assertEquals("false|std|totalSteps must be greater than zero", results.get(0));
        assertEquals("false||achievementId is empty", results.get(1));
        // Only the prefix is compared because the message goes on past the status code.
        assertTrue(results.get(2), results.get(2).startsWith("false|missing|Failed to unlock Google achievement | StatusCode=3001"));
        assertTrue(results.get(3), results.get(3).startsWith("false|std|Failed to set Google achievement steps | StatusCode=3002"));
    }

    @Test
    public void achievementCallsWithoutActivityFailAtOnce() {
        // An AndroidLogic built outside GameActivity has no activity, so each call reports
        // MainActivity is null through its callback at once, with no looper idle needed.
        AndroidLogic uninitialised = new AndroidLogic();
        List<String> queried = new ArrayList<>();
        uninitialised.RFQueryGoogleAchievements((success, json, error) -> queried.add(success + "|" + error));
        uninitialised.RFUnlockGoogleAchievement("std", writeCallback());
        assertEquals(List.of("false|MainActivity is null"), queried);
        assertEquals(List.of("false|std|MainActivity is null"), results);
    }
}

/*
 * Checks PGS sign-in, the player-id and auth-code request, the recall session id and Google Play
 * Games device detection under Robolectric. Every result arrives through PGSCompleteListener, and
 * listener() flattens it to "success|message|json" in results so tests compare plain strings.
 * setUp clears the PlayGames signed-in flag, so each test starts signed out. The first test shows
 * that sign-in fails while PlayGamesSdk is uninitialized and succeeds after
 * GooglePlayGamesWrapper.initialize.
 */
package com.zalvovan.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evrivel.unreal.GameActivity;
import com.evrivel.unreal.GooglePlayGamesWrapper;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppStart;

@RunWith(RobolectricTestRunner.class)
public class PGSTest {
    private GameActivity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Static field, hence the null target; without the reset a sign-in from an earlier test
        // would carry over.
        AppStart.setField(PlayGames.class, null, "signedIn", false);
        activity = AppStart.launch();
    }

    private PGS.PGSCompleteListener listener() {
        // A failure with no JSON still yields a trailing "|", as in the expected strings.
        return (success, msg, json) -> results.add(success + "|" + msg + "|" + json);
    }

    @Test
    public void playGamesWorkOnlyAfterInitialize() {
        // Forces the uninitialized path; the failure message is the fixed prefix followed by the
        // cause.
        AppStart.setField(PlayGamesSdk.class, null, "initialized", false);
        PGS.signIn(activity, listener());
        AppStart.idle();
        assertTrue(results.get(0), results.get(0).startsWith("false|PGS sign-in failed : "));

        GooglePlayGamesWrapper.initialize(activity.getApplicationContext());
        PGS.signIn(activity, listener());
        AppStart.idle();
        assertEquals("true|Success|", results.get(1));
    }

    @Test
    public void playerIdWithAuthCodeAfterSignIn() throws Exception {
        // The expected list is not in call order. The empty-id and null-activity checks answer
        // synchronously, while the signed-out first call is answered only after idle, so it comes
        // last.
        PGS.getPlayerIdWithAuthCode(activity, "web-client", listener());
        PGS.getPlayerIdWithAuthCode(activity, "", listener());
        PGS.getPlayerIdWithAuthCode(null, "web-client", listener());
        AppStart.idle();
        assertEquals(List.of("false|Getting serverSideAccessToken is failed : oAuthWebClientId is empty|",
                "false|Getting serverSideAccessToken is failed : Activity is null|",
                "false|Getting serverSideAccessToken is failed : Not authenticated|"), results);

        results.clear();
        PGS.signIn(activity, listener());
        AppStart.idle();
        List<String> json = new ArrayList<>();
        // Two calls in one signed-in session return the same playerId but a different
        // serverAuthCode each time.
        PGS.getPlayerIdWithAuthCode(activity, "web-client", (success, msg, info) -> json.add(info));
        PGS.getPlayerIdWithAuthCode(activity, "web-client", (success, msg, info) -> json.add(info));
        AppStart.await(() -> json.size() == 2);
        JSONObject first = new JSONObject(json.get(0));
        JSONObject second = new JSONObject(json.get(1));
        assertEquals(first.getString("playerId"), second.getString("playerId"));
        assertFalse(first.getString("serverAuthCode").equals(second.getString("serverAuthCode")));
    }

    @Test
    public void recallSessionId() {
        PGS.getRecallSessionId(activity, listener());
        AppStart.idle();
        // 36 characters of lowercase hex and dashes after "Success", the length of a UUID in text
        // form.
        assertTrue(results.get(0), results.get(0).matches("true\\|Success\\|[0-9a-f-]{36}"));
    }

    @Test
    public void runOnGooglePlayGamesFollowsTheDeviceFeature() {
        assertFalse(PGS.isRunOnGooglePlayGames(activity));
        // Only the HPE_EXPERIENCE system feature changes the answer here; the same activity flips
        // from false to true.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(PGS.isRunOnGooglePlayGames(activity));
    }
}

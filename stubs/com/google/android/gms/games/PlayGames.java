package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Play Games Services client factory. The service's state for this device lives
 * here: whether the player signed in, the player's generated id, and the game's achievements.
 * Tasks complete at once; their listeners run on the main looper, as the real ones do.
 */
public final class PlayGames {
    /**
     * Held only in static fields, so sign-in and progress reset with the process, unlike the
     * service, which keeps them per player.
     */
    static boolean signedIn = false;
    static String playerId = null;
    static final Map<String, Achievement> achievements = new LinkedHashMap<>();

    private PlayGames() {}

    /**
     * The activity is ignored by all four factories.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static RecallClient getRecallClient(Activity activity) {
        return new RecallClient();
    }

    /**
     * For tests only: acts as the game's Play Console configuration and defines an achievement,
     * locked, with no steps done.
     */
    public static synchronized void defineAchievement(String achievementId, int type, int totalSteps) {
        achievements.put(achievementId, new Achievement(achievementId, type, Achievement.STATE_REVEALED, 0, totalSteps));
    }

    /** The player's id is generated at the first sign-in and kept. */
    static void signIn() {
        signedIn = true;
        if (playerId == null) {
            playerId = "p_" + UUID.randomUUID().toString().replace("-", "");
        }
    }

    static ApiException failure(int statusCode, String message) {
        return new ApiException(new Status(statusCode, message));
    }

    /** Runs a call the way the service answers it: refused before PlayGamesSdk.initialize. */
    static <T> Task<T> call(boolean needsSignIn, Callable<T> callable) {
        if (!PlayGamesSdk.initialized) {
            return Tasks.forException(failure(CommonStatusCodes.DEVELOPER_ERROR, "PlayGamesSdk.initialize() was not called"));
        }
        if (needsSignIn && !signedIn) {
            return Tasks.forException(failure(CommonStatusCodes.SIGN_IN_REQUIRED, "The player is not signed in"));
        }
        try {
            synchronized (PlayGames.class) {
                return Tasks.forResult(callable.call());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}

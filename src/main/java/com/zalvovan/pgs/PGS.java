/*
 * Wraps the Play Games Services v2 clients in callback-style calls that report each outcome
 * through PGSCompleteListener as (isSuccess, message, json). Failures go through sendFailCallback,
 * which passes false, a readable message and an empty json string; successes pass true with
 * "Success". getPlayerIdWithAuthCode chains three asynchronous tasks in order: an authentication
 * check, then the current player id, then a server auth code, and it combines the last two into
 * one JSON object. signIn, getRecallSessionId and isRunOnGooglePlayGames are independent single
 * steps.
 */
package com.zalvovan.pgs;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.RecallAccess;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class PGS {

    private interface AuthenticateListener {
        void onAuthenticated(boolean isAuthenticated);
    }

    public interface PGSCompleteListener {
        void onComplete(boolean isSuccess, String msg, String json);
    }

    private static final String KEY_PGS_PLAYER_ID = "playerId";
    private static final String KEY_PGS_SERVER_AUTH_CODE = "serverAuthCode";

    private static final String ERROR_MESSAGE_SUCCESS = "Success";

    static String getExceptionMessage(Exception e) {
        return getMessage(e);
    }

    static void notifyFailure(PGSCompleteListener listener, String errorMessage) {
        sendFailCallback(listener, errorMessage);
    }

    /**
     * A failed task is treated the same as a signed-out player, so the listener receives only a
     * boolean and never the exception.
     */
    private static void isAuthenticated( Activity activity, final AuthenticateListener listener ) {
        PlayGames.getGamesSignInClient( activity ).isAuthenticated()
                .addOnCompleteListener( new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete( @NonNull Task<AuthenticationResult> task ) {
                        boolean isAuthenticated = task.isSuccessful()
                                && task.getResult().isAuthenticated();
                        listener.onAuthenticated( isAuthenticated );
                    }
                });
    }

    /**
     * Never returns null: a null exception and an exception without a message both become "", so
     * failure texts end with an empty reason rather than "null".
     */
    private static String getMessage(Exception e) {
        String errMessage = "";

        if (e == null) return errMessage;

        errMessage = e.getMessage();
        if (errMessage == null) return "";

        return errMessage;
    }

    /**
     * On success, json is {"playerId":..., "serverAuthCode":...}. Each step starts only inside the
     * previous step's completion listener, so the player id task has finished before the auth code
     * is requested, and its result is read later from the captured playerIdTask. Every path ends
     * in exactly one listener call.
     */
    public static void getPlayerIdWithAuthCode(final Activity activity, final String oAuthWebClientId, final PGSCompleteListener listener) {
        if(activity == null) {
            sendFailCallback(listener, "Getting serverSideAccessToken is failed : Activity is null");
            return;
        }
        // Checked before any task starts, so an empty client id fails at once without contacting
        // Play Games.
        if(oAuthWebClientId.isEmpty()) {
            sendFailCallback(listener, "Getting serverSideAccessToken is failed : oAuthWebClientId is empty");
            return;
        }
        isAuthenticated(activity, new AuthenticateListener() {
            @Override
            public void onAuthenticated( boolean isAuthenticated ) {
                if(!isAuthenticated) {
                    notifyFailure(listener,"Getting serverSideAccessToken is failed : Not authenticated");
                    return;
                }

                PlayGames.getPlayersClient(activity).getCurrentPlayerId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> playerIdTask) {
                        if(!playerIdTask.isSuccessful()) {
                            notifyFailure(listener, "Getting playerId is failed : " + getExceptionMessage(playerIdTask.getException()));
                            return;
                        }

                        // The second argument is forceRefreshToken, and it is left false here.
                        PlayGames.getGamesSignInClient(activity).requestServerSideAccess(oAuthWebClientId, false)
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> serverAuthCodeTask) {
                                        if(!serverAuthCodeTask.isSuccessful()) {
                                            notifyFailure(listener, "Getting serverSideAccessToken is failed : " + getExceptionMessage(serverAuthCodeTask.getException()));
                                            return;
                                        }

                                        try {
                                            // playerIdTask was confirmed successful above, so
                                            // getResult returns its value here instead of
                                            // throwing.
                                            JSONObject pgsInfoJsonObject = new JSONObject()
                                                    .put(KEY_PGS_PLAYER_ID, playerIdTask.getResult())
                                                    .put(KEY_PGS_SERVER_AUTH_CODE, serverAuthCodeTask.getResult());
                                            listener.onComplete(true, ERROR_MESSAGE_SUCCESS, pgsInfoJsonObject.toString());
                                        }
                                        catch (JSONException e) {
                                            notifyFailure(listener, "Getting serverSideAccessToken is failed : JSONException occurred");
                                        }
                                    }
                                });
                    }
                });
            }
        });
    }

    /**
     * On success, the recall session id string is passed as the json argument as is, not wrapped
     * in a JSON object.
     */
    public static void getRecallSessionId(final Activity activity, final PGSCompleteListener listener) {
        PlayGames.getRecallClient(activity).requestRecallAccess().addOnCompleteListener(new OnCompleteListener<RecallAccess>() {
            @Override
            public void onComplete(@NonNull Task<RecallAccess> task) {
                if(!task.isSuccessful()) {
                    notifyFailure(listener, "Getting recallSessionId is failed : " + getExceptionMessage(task.getException()));
                    return;
                }
                listener.onComplete(true, ERROR_MESSAGE_SUCCESS, task.getResult().getSessionId());
            }
        });
    }

    /**
     * Only asks the package manager whether this system feature is listed; no Play Games call is
     * made.
     */
    public static boolean isRunOnGooglePlayGames(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    private static void sendFailCallback(PGSCompleteListener listener, String errMessage) {
        listener.onComplete(false, errMessage, "");
    }

    /**
     * A task that succeeds but returns an unauthenticated result is reported as a user
     * cancellation; only an authenticated result yields success, with empty json.
     */
    public static void signIn(Activity activity, final PGSCompleteListener listener) {
        if(activity == null) {
            sendFailCallback(listener, "PGS sign-in failed : Activity is null");
            return;
        }
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(activity);
        signInClient.signIn().addOnCompleteListener(
                task -> {
                    if(!task.isSuccessful()) {
                        sendFailCallback(listener, "PGS sign-in failed : " + getMessage(task.getException()));
                        return;
                    }
                    AuthenticationResult authResult = task.getResult();
                    if(authResult.isAuthenticated()) {
                        listener.onComplete(true, ERROR_MESSAGE_SUCCESS, "");
                        return;
                    }
                    sendFailCallback(listener, "PGS sign-in failed : User canceled");
                }
        );
    }
}

/*
 * Bridges native code to Android features for the game activity: toasts, in-app review, network
 * and signal queries, and Google Play Games achievements. InitAndroidLogic stores the activity and
 * then calls into native code. Native code can then send a JSON command to RunJavaFunc, which
 * ProcessCommand dispatches by name, and the answer comes back as a JSON string. The achievement
 * entry points check the activity, move to the UI thread, confirm the Play Games sign-in, and then
 * run the load, set-steps or unlock call. Each outcome is reported through a callback, and
 * failures are logged under one tag. MainActivity is the shared state that most methods read.
 */
package com.zalvovan.rfnext;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidLogic {

    /**
     * Gets the achievement id as passed in, and an empty errorMessage on success. When the
     * internal empty-id check fails, the id argument is an empty string.
     */
    public interface RFGoogleAchievementWriteCallback {
        void OnCompleted(boolean success, String achievementId, String errorMessage);
    }

    /**
     * Receives the already logged error text when the sign-in check does not confirm an
     * authenticated player.
     */
    private interface RFGoogleAchievementFailureHandler {
        void OnFailed(String errorMessage);
    }

    private static final String RF_GOOGLE_ACHIEVEMENT_TAG = "RFGoogleAchievements";
    /**
     * Key names of the JSON that LoadGoogleAchievementsInternal builds for the query callback.
     */
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_SUCCESS = "success";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_MESSAGE = "message";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_ITEMS = "items";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_ACHIEVEMENT_KEY = "achievementKey";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_IS_UNLOCKED = "isUnlocked";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_IS_INCREMENTAL = "isIncremental";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_CURRENT_STEPS = "currentSteps";
    private static final String RF_GOOGLE_ACHIEVEMENT_FIELD_TOTAL_STEPS = "totalSteps";

    /**
     * Null until InitAndroidLogic runs. Only the three RF entry points check for null; the other
     * methods dereference it directly.
     */
    Activity MainActivity;
    String LogTag="[RF ANDROID LOG(JAVA)]";

    /**
     * Appends the status code for ApiException and any non-empty exception text. For example,
     * "Failed to unlock" with status code 7 and message "net" becomes "Failed to unlock |
     * StatusCode=7 | Message=net". With no exception, the message is returned unchanged.
     */
    private String BuildGoogleAchievementErrorMessage(String message, Exception inException) {
        if (inException == null) {
            return message;
        }

        StringBuilder stringBuilder = new StringBuilder(message);
        if (inException instanceof ApiException) {
            ApiException apiException = (ApiException) inException;
            stringBuilder.append(" | StatusCode=").append(apiException.getStatusCode());
        }

        String exceptionMessage = inException.getMessage();
        if (exceptionMessage != null && exceptionMessage.length() > 0) {
            stringBuilder.append(" | Message=").append(exceptionMessage);
        }

        return stringBuilder.toString();
    }

    private void ReportGoogleAchievementFailure(String inErrorMessage) {
        Log.e(RF_GOOGLE_ACHIEVEMENT_TAG, inErrorMessage);
    }

    /**
     * Runs inOnAuthenticated only when the task succeeded with a non-null result whose
     * isAuthenticated is true. Every other outcome goes to inOnFailed. When inOnFailed is null,
     * such an outcome is neither logged nor reported. Listeners are tied to MainActivity, so the
     * Tasks API drops them when that activity stops.
     */
    private void RunIfGooglePlayAchievementsAuthenticated(final Runnable inOnAuthenticated, final RFGoogleAchievementFailureHandler inOnFailed) {
        PlayGames.getGamesSignInClient(MainActivity).isAuthenticated()
                .addOnCompleteListener(MainActivity, new OnCompleteListener<AuthenticationResult>() {
                    @Override
                    public void onComplete(Task<AuthenticationResult> task) {
                        if (task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated()) {
                            inOnAuthenticated.run();
                            return;
                        }

                        if (inOnFailed != null) {
                            String errorMessage = BuildGoogleAchievementErrorMessage("Google Play is not authenticated", task.getException());
                            // A successful check with no exception means the player is simply
                            // signed out, so the suffix tells that case apart from a failed check.
                            if (task.isSuccessful() && task.getException() == null) {
                                errorMessage += " | Authenticated=false";
                            }
                            ReportGoogleAchievementFailure(errorMessage);
                            inOnFailed.OnFailed(errorMessage);
                        }
                    }
                });
    }

    private void LoadGoogleAchievementsInternal(final RFGoogleAchievementQueryCallback inCallback) {
        // Passing true asks Play Games to reload rather than return cached data.
        PlayGames.getAchievementsClient(MainActivity).load(true)
                .addOnCompleteListener(MainActivity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
                        if (!task.isSuccessful()) {
                            String errorMessage = BuildGoogleAchievementErrorMessage("Failed to load Google achievements", task.getException());
                            ReportGoogleAchievementFailure(errorMessage);
                            if (inCallback != null) {
                                inCallback.OnCompleted(false, "", errorMessage);
                            }
                            return;
                        }

                        // A successful task with no buffer is reported like a failure, with its
                        // own message.
                        if (task.getResult() == null || task.getResult().get() == null) {
                            ReportGoogleAchievementFailure("Failed to load Google achievements | TaskResult is null");
                            if (inCallback != null) {
                                inCallback.OnCompleted(false, "", "Failed to load Google achievements | TaskResult is null");
                            }
                            return;
                        }

                        AchievementBuffer buffer = task.getResult().get();
                        try {
                            JSONArray items = new JSONArray();
                            for (int index = 0; index < buffer.getCount(); ++index) {
                                Achievement achievement = buffer.get(index);
                                JSONObject item = new JSONObject();
                                // Non-incremental achievements report 0 for both step counts.
                                boolean isIncremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
                                int currentSteps = isIncremental ? achievement.getCurrentSteps() : 0;
                                int totalSteps = isIncremental ? achievement.getTotalSteps() : 0;

                                item.put(RF_GOOGLE_ACHIEVEMENT_FIELD_ACHIEVEMENT_KEY, achievement.getAchievementId());
                                // True only for STATE_UNLOCKED; every other state gives false.
                                item.put(RF_GOOGLE_ACHIEVEMENT_FIELD_IS_UNLOCKED, achievement.getState() == Achievement.STATE_UNLOCKED);
                                item.put(RF_GOOGLE_ACHIEVEMENT_FIELD_IS_INCREMENTAL, isIncremental);
                                item.put(RF_GOOGLE_ACHIEVEMENT_FIELD_CURRENT_STEPS, currentSteps);
                                item.put(RF_GOOGLE_ACHIEVEMENT_FIELD_TOTAL_STEPS, totalSteps);
                                items.put(item);
                            }

                            // The callback gets a string such as
                            // {"success":true,"message":"success","items":[{"achievementKey":"a1","isUnlocked":false,"isIncremental":true,"currentSteps":3,"totalSteps":10}]},
                            // which is passed as achievementsJson.
                            JSONObject result = new JSONObject();
                            result.put(RF_GOOGLE_ACHIEVEMENT_FIELD_SUCCESS, true);
                            result.put(RF_GOOGLE_ACHIEVEMENT_FIELD_MESSAGE, "success");
                            result.put(RF_GOOGLE_ACHIEVEMENT_FIELD_ITEMS, items);

                            if (inCallback != null) {
                                inCallback.OnCompleted(true, result.toString(), "");
                            }
                        } catch (JSONException inException) {
                            String errorMessage = BuildGoogleAchievementErrorMessage("JSON parse error", inException);
                            ReportGoogleAchievementFailure(errorMessage);
                            if (inCallback != null) {
                                inCallback.OnCompleted(false, "", errorMessage);
                            }
                        } finally {
                            // Released on both the success path and the JSON-error path, after
                            // every item has been copied into the JSON.
                            buffer.release();
                        }
                    }
                });
    }

    /**
     * Sets the step count of an incremental achievement directly. An empty or null id fails at
     * once without calling Play Games. After a successful task, only a null result is treated as
     * failure; any non-null Boolean value reports success.
     */
    private void SetGoogleAchievementStepsInternal(final String inAchievementId, final int inTotalSteps, final RFGoogleAchievementWriteCallback inCallback) {
        if (inAchievementId == null || inAchievementId.length() == 0) {
            if (inCallback != null) {
                inCallback.OnCompleted(false, "", "achievementId is empty");
            }
            return;
        }

        PlayGames.getAchievementsClient(MainActivity).setStepsImmediate(inAchievementId, inTotalSteps)
                .addOnCompleteListener(MainActivity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (!task.isSuccessful()) {
                            String errorMessage = BuildGoogleAchievementErrorMessage("Failed to set Google achievement steps", task.getException());
                            ReportGoogleAchievementFailure(errorMessage);
                            if (inCallback != null) {
                                inCallback.OnCompleted(false, inAchievementId, errorMessage);
                            }
                            return;
                        }

                        if (task.getResult() == null) {
                            ReportGoogleAchievementFailure("Failed to set Google achievement steps | TaskResult is null");
                            if (inCallback != null) {
                                inCallback.OnCompleted(false, inAchievementId, "Failed to set Google achievement steps | TaskResult is null");
                            }
                            return;
                        }

                        if (inCallback != null) {
                            inCallback.OnCompleted(true, inAchievementId, "");
                        }
                    }
                });
    }

    /**
     * Unlocks one achievement. It uses the same empty-id guard and failure reporting as
     * SetGoogleAchievementStepsInternal, and a successful task is enough to report success.
     */
    private void UnlockGoogleAchievementInternal(final String inAchievementId, final RFGoogleAchievementWriteCallback inCallback) {
        if (inAchievementId == null || inAchievementId.length() == 0) {
            if (inCallback != null) {
                inCallback.OnCompleted(false, "", "achievementId is empty");
            }
            return;
        }

        PlayGames.getAchievementsClient(MainActivity).unlockImmediate(inAchievementId)
                .addOnCompleteListener(MainActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (!task.isSuccessful()) {
                            String errorMessage = BuildGoogleAchievementErrorMessage("Failed to unlock Google achievement", task.getException());
                            ReportGoogleAchievementFailure(errorMessage);
                            if (inCallback != null) {
                                inCallback.OnCompleted(false, inAchievementId, errorMessage);
                            }
                            return;
                        }

                        if (inCallback != null) {
                            inCallback.OnCompleted(true, inAchievementId, "");
                        }
                    }
                });
    }

    /**
     * Must run before any other method, since they use MainActivity. The activity is stored before
     * NativeInit so that it is already set when native code starts.
     */
    public void InitAndroidLogic(Activity activity) {
        MainActivity = activity;
        NativeInit();
    }

    native void NativeInit();

    /**
     * Posts to the UI thread, so it may be called from any thread, including the thread that
     * serves RunJavaFunc.
     */
    public void ShowToast(final String inText) {
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity, inText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void InAppReview() {
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InAppReviewLogic();
            }
        });
    }

    /**
     * Returns 1 when there is an active, connected network. It returns 0 otherwise, including when
     * there is no active network at all.
     */
    public int IsNetworkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            return 0;
        } else {
            return 1;
        }
    }

    public int GetWifiSignalLevel(){

        WifiManager wifiManager = (WifiManager)MainActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Maps the RSSI to one of five levels, so the result is 0 to 4.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
    }

    /**
     * Returns the level of the first WCDMA, GSM, CDMA or LTE entry in the list. Other cell types
     * are skipped. The default 4 is returned when location permission is missing, no cell info is
     * available, or no entry matches.
     */
    public int GetCellSignalLevel(){
        int cellSignalLevel = 4;
        TelephonyManager telephonyManager = (TelephonyManager)MainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if(ContextCompat.checkSelfPermission(MainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            final List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            // getAllCellInfo returns null when no cell info is available.
            if (cellInfos != null) for (final CellInfo info : cellInfos) {
                if (info instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) info;
                    return wcdma.getCellSignalStrength().getLevel();
                } else if (info instanceof CellInfoGsm) {
                    CellInfoGsm gsm = (CellInfoGsm) info;
                    return gsm.getCellSignalStrength().getLevel();
                } else if (info instanceof CellInfoCdma) {
                    CellInfoCdma cdma = (CellInfoCdma) info;
                    return cdma.getCellSignalStrength().getLevel();
                } else if (info instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) info;
                    return lte.getCellSignalStrength().getLevel();
                }
            }
        }

        return cellSignalLevel;
    }

    /**
     * Dispatches on an exact, case-sensitive command name. ShowToast reads a string Text and sets
     * flag to 1. InAppReview adds nothing. The three query commands store their int under
     * returnValue. An unknown name leaves objReturn unchanged.
     */
    public void ProcessCommand(JSONObject objReturn, String inFuncName, JSONObject objParam) throws JSONException {
        if (true == inFuncName.equals("ShowToast")) {
            String toastMsg = (String) objParam.get("Text");
            ShowToast(toastMsg);
            objReturn.put("flag", 1);
            return;
        }

        if (true == inFuncName.equals("InAppReview")) {
            InAppReview();
            return;
        }

        if (true == inFuncName.equals("GetWifiSignalLevel")) {
            objReturn.put("returnValue", GetWifiSignalLevel());
            return;
        }

        if (true == inFuncName.equals("GetCellSignalLevel")) {
            objReturn.put("returnValue", GetCellSignalLevel());
            return;
        }

        if (true == inFuncName.equals("GetNetworkConnectionStatus")) {
            objReturn.put("returnValue", IsNetworkConnected());
            return;
        }
    }

    /**
     * Parses inJsonStr, reads its Command, and returns whatever ProcessCommand put in objReturn.
     * For example, {"Command":"GetNetworkConnectionStatus"} gives {"returnValue":1} when
     * connected. Malformed JSON or a missing Command is caught and gives "{}".
     */
    public String RunJavaFunc(String inJsonStr) {
        JSONObject objReturn = new JSONObject();

        try {
            JSONObject objParam = new JSONObject(inJsonStr);

            String funcName = (String)objParam.get("Command");

            ProcessCommand(objReturn, funcName, objParam);
        } catch(JSONException e) {
        }

        return objReturn.toString();
    }

    /**
     * Asks for review info and launches the review flow only if that request succeeds. A failed
     * request does nothing, and the result of the launch is not observed.
     */
    public void InAppReviewLogic() {
        ReviewManager manager = ReviewManagerFactory.create(MainActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                manager.launchReviewFlow(MainActivity, reviewInfo);
            }
        });
    }

    /**
     * The null-activity check runs on the caller's thread, so in that case the callback fires
     * there and at once. Otherwise it fires later on the main thread, either from the sign-in
     * failure or from the load result.
     */
    public void RFQueryGoogleAchievements(final RFGoogleAchievementQueryCallback inCallback) {
        if (MainActivity == null) {
            ReportGoogleAchievementFailure("MainActivity is null");
            if (inCallback != null) {
                inCallback.OnCompleted(false, "", "MainActivity is null");
            }
            return;
        }

        // The Play Games calls and their activity-scoped listeners are started from the UI thread.
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RunIfGooglePlayAchievementsAuthenticated(new Runnable() {
                    @Override
                    public void run() {
                        LoadGoogleAchievementsInternal(inCallback);
                    }
                }, new RFGoogleAchievementFailureHandler() {
                    @Override
                    public void OnFailed(String errorMessage) {
                        if (inCallback != null) {
                            inCallback.OnCompleted(false, "", errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both the null-activity check and the totalSteps check run before moving to the UI thread.
     * For example, a totalSteps of 0 is rejected at once with the achievementId passed back.
     */
    public void RFSetStepsGoogleAchievement(final String achievementId, final int totalSteps, final RFGoogleAchievementWriteCallback inCallback) {
        if (MainActivity == null) {
            ReportGoogleAchievementFailure("MainActivity is null");
            if (inCallback != null) {
                inCallback.OnCompleted(false, achievementId, "MainActivity is null");
            }
            return;
        }

        if (totalSteps <= 0) {
            if (inCallback != null) {
                inCallback.OnCompleted(false, achievementId, "totalSteps must be greater than zero");
            }
            return;
        }

        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RunIfGooglePlayAchievementsAuthenticated(new Runnable() {
                    @Override
                    public void run() {
                        SetGoogleAchievementStepsInternal(achievementId, totalSteps, inCallback);
                    }
                }, new RFGoogleAchievementFailureHandler() {
                    @Override
                    public void OnFailed(String errorMessage) {
                        if (inCallback != null) {
                            inCallback.OnCompleted(false, achievementId, errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same steps as RFSetStepsGoogleAchievement but has no step check, so an empty id
     * is only rejected inside UnlockGoogleAchievementInternal.
     */
    public void RFUnlockGoogleAchievement(final String achievementId, final RFGoogleAchievementWriteCallback inCallback) {
        if (MainActivity == null) {
            ReportGoogleAchievementFailure("MainActivity is null");
            if (inCallback != null) {
                inCallback.OnCompleted(false, achievementId, "MainActivity is null");
            }
            return;
        }

        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RunIfGooglePlayAchievementsAuthenticated(new Runnable() {
                    @Override
                    public void run() {
                        UnlockGoogleAchievementInternal(achievementId, inCallback);
                    }
                }, new RFGoogleAchievementFailureHandler() {
                    @Override
                    public void OnFailed(String errorMessage) {
                        if (inCallback != null) {
                            inCallback.OnCompleted(false, achievementId, errorMessage);
                        }
                    }
                });
            }
        });
    }

    public interface RFGoogleAchievementQueryCallback {
        /**
         * achievementsJson holds the result JSON on success and an empty string on any failure.
         */
        void OnCompleted(boolean success, String achievementsJson, String errorMessage);
    }

    native void NativeNMSSOnDetectNotify(int code, String msg);
    /**
     * Passes the code and message straight to the native side.
     */
    public void NMSSOnDetectNotify(int code, String msg) {NativeNMSSOnDetectNotify(code, msg);}

}

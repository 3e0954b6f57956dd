/*
 * Caches the App Set ID and its scope from Google Play services in the app_set_shared preferences.
 * getAppSetId returns the stored ID, or an empty string while it starts a fetch. fetchAppSetId
 * asks the AppSet client only when the stored ID is empty or the stored scope is not positive, and
 * its completion listener saves a non-empty result. A static inProgress flag holds back a second
 * fetch while one is pending. The flag is set before the request and cleared by the listener, by
 * the catch when the request cannot be started, or at once when nothing needs fetching.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public abstract class AppSetIdHelper {

    private static boolean inProgress;

    static void setInProgress(boolean z) {
        inProgress = z;
    }

    static void saveAppSetId(Context context, String appSetId, int appSetIdScope) {
        persistAppSetId(context, appSetId, appSetIdScope);
    }

    public static String getAppSetId(Context context) {
        String string = context.getSharedPreferences("app_set_shared", 0).getString("app_set_id", "");
        if (TextUtils.isEmpty(string)) {
            fetchAppSetId(context);
            // The caller gets an empty string on this call; the ID shows up on a later call once
            // the listener has saved it.
            return "";
        }
        return string;
    }

    public static int getAppSetIdScope(Context context) {
        // Returns 0 when no scope has been saved.
        return context.getSharedPreferences("app_set_shared", 0).getInt("app_set_id_scope", 0);
    }

    public static void refreshAppSetId(Context context) {
        fetchAppSetId(context);
    }

    private static boolean isEnabled() {
        return true;
    }

    private static void persistAppSetId(Context context, String appSetId, int appSetIdScope) {
        // An empty ID is ignored, so an empty result leaves the stored ID and scope unchanged.
        if (TextUtils.isEmpty(appSetId)) {
            return;
        }
        context.getSharedPreferences("app_set_shared", 0).edit().putString("app_set_id", appSetId).apply();
        context.getSharedPreferences("app_set_shared", 0).edit().putInt("app_set_id_scope", appSetIdScope).apply();
    }

    private static void fetchAppSetId(final Context context) {
        if (!isEnabled()) {
            return;
        }
        if (inProgress) {
            DebugLog.logDebug("Already getting appSetIdInfo is processing");
            return;
        }
        inProgress = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_set_shared", 0);
        String string = sharedPreferences.getString("app_set_id", "");
        int i = sharedPreferences.getInt("app_set_id_scope", 0);
        // A stored ID with scope 0 still triggers a fetch, because both values must be present to
        // skip it.
        if (TextUtils.isEmpty(string) || i <= 0) {
            try {
                AppSet.getClient(context).getAppSetIdInfo().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        String id;
                        int scope;
                        if (task.isSuccessful()) {
                            try {
                                if (task.getResult() != null) {
                                    id = ((AppSetIdInfo) task.getResult()).getId();
                                    scope = ((AppSetIdInfo) task.getResult()).getScope();
                                    AppSetIdHelper.saveAppSetId(context, id, scope);
                                    DebugLog.logDebug("updateAppSetId: appSetId = " + id + ", appSetIdScope = " + scope);
                                }
                            } catch (Exception e) {
                                DebugLog.logError("Undefined exception occurred: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the task succeeded, so after a failed fetch the next
                        // call can try again.
                        AppSetIdHelper.setInProgress(false);
                    }
                });
            } catch (Exception e) {
                DebugLog.logError("Undefined exception occurred: " + e.getMessage());
                e.printStackTrace();
                // Clearing is needed here because no listener was attached to clear the flag.
                inProgress = false;
            }
        } else {
            // Nothing to fetch, so no listener will clear the flag.
            inProgress = false;
        }
    }
}

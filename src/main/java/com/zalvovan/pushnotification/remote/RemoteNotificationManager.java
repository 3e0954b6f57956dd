/*
 * Fetches the Firebase Cloud Messaging token through a single shared instance and hands the
 * outcome to a listener as a JSON string. requestRemotePushToken turns away a second request while
 * one is still pending. getFirebaseIdToken starts the asynchronous Firebase call, and
 * makeJsonResult formats each reply, whether success or failure. The mIsRequestingToken flag is
 * the only shared state. It is set before the Firebase call and cleared either in the completion
 * listener or when starting the call throws, so a new request is accepted only after the listener
 * has been answered.
 */
package com.zalvovan.pushnotification.remote;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @details Remote Push를 받기위해 사용하는 매니저이다.
 */

public class RemoteNotificationManager {

    /**
     * Receives the JSON built by makeJsonResult. On success it also carries a token field; on
     * failure it has only the fixed fields.
     */
    public interface RemotePushTokenListener {
        public void onComplete(String result);
    }

    /**
     * Result codes written to the code field. Only ERROR_SUCCESS replaces the given message with
     * "success".
     */
    private final int ERROR_SUCCESS = 0;
    private final int ERROR_ALREADY = -1;
    private final int ERROR_UNKNOWN = -9999;

    private static RemoteNotificationManager INSTANCE = null;

    /**
     * Lazily creates the single instance. Because it is synchronized, two threads calling at once
     * still share one object and one in-progress flag.
     */
    public static synchronized RemoteNotificationManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new RemoteNotificationManager();
        }
        return INSTANCE;
    }

    private boolean mIsRequestingToken = false;

    private RemoteNotificationManager() {
    }

    /**
     * For example, code 0 with data {token: abc} gives
     * {"code":0,"message":"success","granted":2,"token":"abc"}. Entries in data are put after the
     * fixed fields, so a data key named code or message would overwrite them.
     */
    private String makeJsonResult(int code, String message, Map<String, Object> data) {
        String finalMessage = message;
        if (code == ERROR_SUCCESS) {
            finalMessage = "success";
        }

        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("message", finalMessage).put("granted", 2);
            if (data != null) {
                for (String key : data.keySet()) {
                    json.put(key, data.get(key));
                }
            }
        }
        catch (JSONException e) {
        }

        return json.toString();
    }

    /**
     * @brief SDK로부터 push token을 요청 사용자의 Token을 요청 */
    public void requestRemotePushToken(RemotePushTokenListener listener)
    {
        // A call made before the previous one completes is answered at once with ERROR_ALREADY and
        // starts no second Firebase request.
        if (mIsRequestingToken)
        {
            listener.onComplete(makeJsonResult(ERROR_ALREADY, "Token request is already in progress.", null));
            return;
        }

        mIsRequestingToken = true;
        getFirebaseIdToken(listener);
    }

    /**
     * @brief SDK로부터 Firebase push token을 요청 */
    private void getFirebaseIdToken(final RemotePushTokenListener listener)
    {
        try {
            final RemotePushTokenListener localizeListener = listener;

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // Cleared before the listener is called, so the listener itself may
                            // start a new request.
                            mIsRequestingToken = false;

                            boolean isSuccess = task.isSuccessful();
                            String token = "";
                            if (isSuccess) {
                                token = task.getResult();
                                if (token == null) {
                                    token = "";
                                }
                                // A null or empty token from a task that reports success is still
                                // treated as a failure and answered with ERROR_UNKNOWN.
                                if (token.isEmpty()) {
                                    isSuccess = false;
                                }
                            }

                            if (isSuccess)
                            {
                                Map<String, Object> data = new HashMap<>();
                                data.put("token", token);

                                localizeListener.onComplete(makeJsonResult(ERROR_SUCCESS, "", data));
                            }
                            else
                            {
                                Exception exception = task.getException();
                                // Uses the task's exception text when there is one, otherwise a
                                // fixed message.
                                String message = (exception != null) ? exception.getMessage() : null;
                                String errorMessage = message != null ? message : "Getting token is failed.";

                                localizeListener.onComplete(makeJsonResult(ERROR_UNKNOWN, errorMessage, null));
                            }
                        }
            });
        }
        catch (Exception e)
        {
            // Reset here as well; otherwise a synchronous failure would leave every later request
            // answered with ERROR_ALREADY.
            mIsRequestingToken = false;

            e.printStackTrace();
            String message = e.getMessage();
            String errorMessage = message != null ? message : "Getting token is failed.";

            listener.onComplete(makeJsonResult(ERROR_UNKNOWN, errorMessage, null));
        }
    }
}

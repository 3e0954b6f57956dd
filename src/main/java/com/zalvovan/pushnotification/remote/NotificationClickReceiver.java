/*
 * Listens for broadcasts with the action "<package>.push.action.CLICK". For each one, it sends a
 * CLICK log built from the pushClickLog JSON extra and opens pushExecuteUrl in a viewer when that
 * URL is http or https. These are the extras that FCMService puts on the app's launch intent. The
 * broadcast receiver is created once per instance and reused on later registrations.
 */
package com.zalvovan.pushnotification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickReceiver {

    /**
     * Created lazily by setOnIntentEventReceiver and reused on later calls.
     */
    private BroadcastReceiver mOnNewIntentReceiver = null;

    private void pushClick(Context context, Intent intent) {
        if (intent == null)
            return;

        // The optional sender name is used only for logging.
        String sender = intent.getStringExtra("broadcastSenderName");
        if (sender != null) {
            DLog.d("Received new intent event from " + sender);
        }

        String pushClickLog = intent.getStringExtra("pushClickLog");
        if (pushClickLog != null) {
            try {
                JSONObject pushClickLogObj = new JSONObject(pushClickLog);

                String gameCode = pushClickLogObj.optString("gameCode");
                String pushId = pushClickLogObj.optString("pushId");
                // The A/B value becomes an empty string when the key is absent.
                String abTest = pushClickLogObj.has("abTest") ? pushClickLogObj.optString("abTest") : "";

                ArrayList<String> tags = new ArrayList<>();
                tags.add("CLICK");
                new PushLogSender().sendLog(tags, gameCode, pushId, abTest);

            } catch (JSONException e) {
                // ignore
            }
        }

        String pushExecuteUrl = intent.getStringExtra("pushExecuteUrl");
        // Only http and https URLs are opened; any other scheme is ignored.
        if (pushExecuteUrl != null &&
                (pushExecuteUrl.startsWith("http://") || pushExecuteUrl.startsWith("https://"))) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushExecuteUrl));
            // NEW_TASK is needed because the receiving context is not necessarily an activity.
            urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(urlIntent);
        }
    }

    public void setOnIntentEventReceiver(Context context) {
        DLog.d("Set intent event receiver");

        // 노티 클릭 이벤트 리시버 등록
        if (mOnNewIntentReceiver == null) {
            mOnNewIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // pushClick needs a context to start the URL viewer, so null contexts are only
                    // logged.
                    if (context != null) {
                        pushClick(context, intent);
                    } else {
                        DLog.w("Context is null");
                    }
                }
            };
        }

        // Intent Filter 를 설정 한다.
        if (context != null) {
            // Built only when a context is available, because the action name includes the package
            // name.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + ".push.action.CLICK");

            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; API 33 and later
            // use the platform overload, and older releases go through ContextCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mOnNewIntentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ContextCompat.registerReceiver(context, mOnNewIntentReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
    }

}

/*
 * Handles incoming FCM data messages. The game code comes from the native preferences, and the
 * message is dropped when it is empty. Otherwise receipt is logged, a NotificationPayload is built
 * from the data map and its nested "content-data" JSON, and the notification is shown. In the
 * foreground, RECEIVED_RUN is logged and the notification appears only if the matching foreground
 * switch allows it; in the background it is always shown. The game code, push id, A/B value and
 * in-game flag are kept in fields during onMessageReceived and read by the intent builders, so
 * they must be set before makePayloadFromRemoteData runs.
 */
package com.zalvovan.pushnotification.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.log.PushLogSender;
import com.zalvovan.pushnotification.notification.NotificationController;
import com.zalvovan.pushnotification.notification.NotificationUtils;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private final String TAG = "FCMService";

    /**
     * Per-message state, overwritten on every received message.
     */
    private String mGameCode = "";
    private String mPushId   = "";
    private String mABTest   = "";

    private boolean mIsInGamePush = false;

    /**
     * 서버에서 지정한 메세지 수신
     * @param remoteMessage 전달 받은 메세지
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        DLog.d("onMessageReceived: " + data);

        // getInstanceWithInit binds the preferences here, so the later getInstance calls in this
        // method read the same initialized file.
        mGameCode = CPPNativeShredPref.getInstanceWithInit(getApplicationContext()).getCommonLogData().gameCode;
        if (mGameCode.isEmpty()) {
            DLog.d("Did not show notification because the game code is empty");
            return;
        }

        // A missing pushId is logged as "0", while isInGamePush inspects the raw map and still
        // treats that message as in-game.
        mPushId = Utils.optString(data.get("pushId"), "0");
        mABTest = Utils.optString(data.get("abTest"));

        // Sent before any foreground check, so every accepted message produces a RECEIVED log,
        // with PUSH_OFF added when its channel is disabled.
        sendReceivePushLog(getCustomChannelId(data));

        // Must be set before the payload is built, because getNotificationClickIntent reads it to
        // decide on the execute URL.
        mIsInGamePush = isInGamePush(data);

        NotificationPayload payload = makePayloadFromRemoteData(data);
        if (NotificationUtils.isAppForeground(getApplicationContext())) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("RECEIVED_RUN");

            new PushLogSender().sendLog(tags,
                    mGameCode,
                    mPushId,
                    mABTest);

            if (mIsInGamePush) {
                if (CPPNativeShredPref.getInstance().isAllowForegroundGamePush()) {
                    new NotificationController().showNotification(getApplicationContext(), payload);
                } else {
                    DLog.d("Foreground game notification is NOT allowed");
                }
            } else {
                if (CPPNativeShredPref.getInstance().isAllowForegroundNoticePush()) {
                    new NotificationController().showNotification(getApplicationContext(), payload);
                } else {
                    DLog.d("Foreground notice notification is NOT allowed");
                }
            }
        } else {
            // In the background, notifications are shown regardless of the foreground switches.
            new NotificationController().showNotification(getApplicationContext(), payload);
        }
    }

    /**
     * 단말에 등록된 token 수신
     * @param token 등록한 token
     */
    @Override
    public void onNewToken(@NonNull String token) {
        // The token is only logged; nothing is stored or sent.
        DLog.d("onNewToken: " + token);
    }

    /**
     *
     * @param value decoding 할 string
     * @return decoding한 string, exception 발생시 value
     */
    private String decodeString(String value) {
        // For example, "Hello%20World" decodes to "Hello World", while "%" throws, leaving the
        // empty string, so the original "%" is returned. Any '+' also becomes a space.
        String decodingString = "";
        try {
            decodingString = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
        }
        return !decodingString.isEmpty() ? decodingString : value;
    }

    /**
     * fcm 으로 온 데이터로 NotificationPayload 생성
     * @param data 원격으로 부터 받은 데이터
     * @return NotificationPayload
     */
    private NotificationPayload makePayloadFromRemoteData(Map<String, String> data) {
        String executeUrl = "";
        NotificationPayload notificationPayload = new NotificationPayload();

        int notificationId = NotificationUtils.getNotificationId(getApplicationContext());

        String contentData = data.get("content-data");
        String bigTitle = "";
        String bigText = "";
        String bigPictureUrl = "";
        String actionTitle = "";
        String actionText = "";
        String actionBigTitle = "";
        String actionBigText = "";
        String customId = "";
        int remoteType = 0;
        // content-data is optional; malformed JSON is logged and leaves every field at its empty
        // default.
        if (contentData != null){
            try {
                JSONObject jsonObject = new JSONObject(contentData);
                bigTitle = jsonObject.optString("big-title", "");
                bigText = jsonObject.optString("big-alert", "");
                bigPictureUrl = jsonObject.optString("url", "");
                actionTitle = jsonObject.optString("characterTitle", "");
                actionText = jsonObject.optString("characterMSG", "");
                actionBigTitle = jsonObject.optString("characterBigTitle", "");
                actionBigText = jsonObject.optString("characterBigMSG", "");
                customId = jsonObject.optString("channelId", "");
                remoteType = jsonObject.optInt("type", 0);

                JSONObject executeDataObj = jsonObject.optJSONObject("execute-data");
                if (executeDataObj != null) {
                    executeUrl = executeDataObj.optString("url", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Keeps the value within int range; for example, 5200000123 ms gives 123. The click intent
        // uses 123 and the dismiss intent uses 122, so the two PendingIntents never share a
        // request code.
        int requestCode = (int) (System.currentTimeMillis() % 100000000);

        String title = data.get("title");
        String contentText = data.get("alert");
        String iconUrl = data.get("large-icon");

        notificationPayload.notificationId = notificationId;
        // Every remote notification gets the same fixed group id and group key.
        notificationPayload.notificationGroupId = 200000;
        notificationPayload.notificationGroupKey = "Default";
        // Without a title, the application label is shown instead.
        notificationPayload.contentTitle = title != null ? decodeString(title) : Utils.getApplicationLabel(this.getApplicationContext());
        notificationPayload.contentText = decodeString(Utils.optString(contentText));
        notificationPayload.largeIconUrl = Utils.optString(iconUrl);
        notificationPayload.bigContentTitle = bigTitle;
        notificationPayload.bigContentText = bigText;
        notificationPayload.bigPictureUrl = bigPictureUrl;
        notificationPayload.notificationId = notificationId;
        notificationPayload.clickIntent = getNotificationClickIntent(executeUrl, requestCode);
        notificationPayload.dismissIntent = getNotificationDismissIntent(requestCode - 1);
        notificationPayload.remoteType = remoteType;
        notificationPayload.characterTitle = actionTitle;
        notificationPayload.characterMessage = actionText;
        notificationPayload.characterBigTitle = actionBigTitle;
        notificationPayload.characterBigMessage = actionBigText;
        notificationPayload.customChannelId = customId;

        return notificationPayload;
    }

    private PendingIntent getNotificationClickIntent(String executeUrl, int requestCode) {

        PendingIntent pendingIntent;

        // Launch activity main intent
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        // Without a launch intent for this package, the click intent stays null.
        if (launchIntent != null) {
            JSONObject pushClickLog = new JSONObject();
            try {
                pushClickLog.put("gameCode", mGameCode).put("pushId", mPushId);
                if (mABTest != null && !mABTest.isEmpty()) {
                    pushClickLog.put("abTest", mABTest);
                }
            } catch (JSONException e) {
                // ignore
            }

            // The click log travels as a JSON string extra; NotificationClickReceiver parses these
            // same keys.
            launchIntent.putExtra("pushClickLog", pushClickLog.toString());
            // The execute URL is attached only for non-in-game pushes.
            if (!mIsInGamePush && !executeUrl.isEmpty()) {
                launchIntent.putExtra("pushExecuteUrl", executeUrl);
            }

            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This action is the one NotificationClickReceiver registers its filter for.
            launchIntent.setAction(this.getPackageName() + ".push.action.CLICK");
            // The update-current flag replaces the extras of an existing PendingIntent that has
            // the same request code.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, launchIntent,
                    NotificationUtils.getUpdateCurrentFlag());
            return pendingIntent;
        }

        return null;
    }

    private PendingIntent getNotificationDismissIntent(int requestCode) {
        // Explicit intent carrying the same identifiers as the click log, as separate extras.
        Intent intent = new Intent(getApplicationContext(), NotificationDismissReceiver.class);
        intent.putExtra("gameCode", mGameCode).putExtra("pushId", mPushId);
        if (mABTest != null && !mABTest.isEmpty()) {
            intent.putExtra("abTest", mABTest);
        }
        intent.setAction(NotificationDismissReceiver.ACTION_DISMISS);

        return PendingIntent.getBroadcast(getApplicationContext(),
                requestCode,
                intent,
                NotificationUtils.getUpdateCurrentFlag());
    }

    private boolean isInGamePush(Map<String, String> data) {
        // An absent or empty pushId marks the message as an in-game push.
        String pushId = Utils.optString(data.get("pushId"));
        return TextUtils.isEmpty(pushId);
    }

    /**
     * Parses content-data separately from makePayloadFromRemoteData, because the receive log is
     * sent before the payload is built.
     */
    private String getCustomChannelId(Map<String, String> data) {
        String contentData = data.get("content-data");
        if (contentData == null) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(contentData);
            return jsonObject.optString("channelId", "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void sendReceivePushLog(String customChannelId) {
        ArrayList<String> tags = new ArrayList<>();
        tags.add("RECEIVED");

        // The enabled check takes the custom channel id, which is empty when the message has none.
        if (!NotificationUtils.isNotificationEnabled(getApplicationContext(), customChannelId)) {
            tags.add("PUSH_OFF");
        }

        new PushLogSender().sendLog(tags,
                mGameCode,
                mPushId,
                mABTest);
    }
}

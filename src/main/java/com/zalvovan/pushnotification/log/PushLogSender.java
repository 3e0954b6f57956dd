/*
 * Sends push events to a log server as one gzipped batch. sendLog reads the shared common log data
 * from the preference singleton and stops if its game code or log URL is empty. It then builds one
 * entry per event type with makeSingleLogData, so all entries in a call share the same game code,
 * service code and value. makeGzipLog wraps the array in a root object carrying the request time
 * and pid, and encodeToGZip compresses it. The bytes go to NetworkManager.gzipLogUpload, and the
 * upload result is only logged.
 */
package com.zalvovan.pushnotification.log;

import com.zalvovan.pushnotification.data.CommonLogData;
import com.zalvovan.pushnotification.network.NetworkManager;
import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.util.DLog;
import com.zalvovan.pushnotification.util.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push 로그 전송 클래스. 각각의 로그를 단일 로그로 만들어 한 배열에 담아 전송한다.
 */
public class PushLogSender {
    /**
     * Values that callers can pass in eventTypeArray; each one is written unchanged as "eventType"
     * in its entry's description.
     */
    public static final String EVENT_TYPE_RECEIVED = "RECEIVED"; //푸쉬 수신
    public static final String EVENT_TYPE_RECEIVED_RUN = "RECEIVED_RUN"; //푸쉬 수신 후 실행
    public static final String EVENT_TYPE_CLICK = "CLICK"; //푸쉬 클릭
    public static final String EVENT_TYPE_DISMISS = "DISMISS"; //푸쉬 거부
    public static final String EVENT_TYPE_PUSH_OFF = "PUSH_OFF"; //푸쉬 끄기

    /**
     * Written as I_LogId and I_LogDetailId into every single entry, while the root envelope built
     * in makeGzipLog carries 0 for both.
     */
    private final int LOG_ID = 401;
    private final int LOG_DETAIL_ID = 1;

    /**
     * Returns null for an empty array. If a put throws, the error is printed and the keys added so
     * far are still serialized and compressed.
     */
    private byte[] makeGzipLog(String pid, JSONArray logDataArray) {
        if (logDataArray.length() > 0) {
            JSONObject rootLogData = new JSONObject();
            try {
                // The root time uses a colon before the milliseconds, for example 2020-01-02
                // 03:04:05:678, unlike the dot in each entry's I_Now.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
                Date now = Calendar.getInstance().getTime();
                String nowString = df.format(now);
                rootLogData.put("I_RequestTime", nowString)
                        .put("I_LogId", 0)
                        .put("I_LogDetailId", 0)
                        .put("I_PCSeq", 0)
                        .put("I_PID", pid)
                        .put("I_GameCode", "netmarbles")
                        .put("I_ConnectIP", "0")
                        .put("I_LogDes", logDataArray);
                // The epoch of the same instant that I_RequestTime shows in the device zone.
                rootLogData.put("I_NMRequestTime", now.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole payload is the text "body=" followed by the JSON, for example
            // body={"I_RequestTime":...,"I_LogDes":[...]}, and this string is what gets
            // compressed.
            String logBody = "body=" + rootLogData;
            DLog.d("logBody : " + logBody);
            return encodeToGZip(logBody);
        } else {
            DLog.e("logDataArray length is 0");
            return null;
        }
    }

    /**
     * finish() writes the gzip trailer before toByteArray() is read, so the returned bytes are a
     * complete gzip stream. On any write failure the method returns null, and errors while closing
     * are ignored.
     */
    private byte[] encodeToGZip(String logBody) {
        GZIPOutputStream gZipOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gZipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZipOutputStream.write(logBody.getBytes(StandardCharsets.UTF_8));
            gZipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (gZipOutputStream != null) {
                    gZipOutputStream.close();
                }

                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private JSONObject makeSingleLogData(String eventType, CommonLogData commonLogData, String gameCode, String serviceCode, String value) {
        try {
            // Rebuilding the object from its string gives each entry its own copy, so the puts
            // below never change the shared commonLogData object or earlier entries.
            JSONObject singleLogData = new JSONObject(commonLogData.commonLogJsonObj.toString());   // Common 로그를 받아온 것을 복사해서 사용
            long now = System.currentTimeMillis();
            // One timestamp feeds I_Now, I_NMTimestamp and I_NMEventTime, so all three describe
            // the same instant.
            String nowString = Utils.convertTime(now, "yyyy-MM-dd HH:mm:ss.SSS", Locale.US, false);
            // An empty gameCode falls back to the common game code; serviceCode is stored as
            // instanceId.
            JSONObject logDes = new JSONObject()
                    .put("GameCode", gameCode.isEmpty() ? commonLogData.gameCode : gameCode)
                    .put("serviceGroupCode", "Push")
                    .put("serviceCode", "PushKit")
                    .put("eventType", eventType)
                    .put("instanceId", serviceCode);
            // "value" is added only when it parses as an int: "12" becomes 12, while "abc", "3.5"
            // or a number outside int range is dropped without notice.
            if (value != null && !value.isEmpty()) {
                try {
                    logDes.put("value", Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                }
            }
            // These keys replace any keys with the same names copied from the common object.
            singleLogData.put("I_GameCode", "netmarbles")
                    .put("I_PCSeq", "0")
                    .put("I_Now", nowString)
                    .put("I_NMTimestamp", now)
                    .put("I_LogKey", Utils.getRandomUUID())
                    .put("I_NMEventTime", now)
                    .put("I_LogId", LOG_ID)
                    .put("I_LogDetailId", LOG_DETAIL_ID)
                    .put("I_LogDes", logDes);
            return singleLogData;
        } catch (JSONException e) {
            e.printStackTrace();
            // An empty object still takes this entry's place in the array, so the batch keeps one
            // element per event type.
            return new JSONObject();
        }
    }

    public void sendLog(ArrayList<String> eventTypeArray, String gameCode, String serviceCode, String value) {
        if (eventTypeArray.isEmpty()) return;

        // Both checks must pass before anything is built. With an empty list, the method returned
        // earlier without reading preferences at all.
        CommonLogData commonLogData = CPPNativeShredPref.getInstance().getCommonLogData();
        if (commonLogData.gameCode.isEmpty() ||
                commonLogData.logUrl.isEmpty()) {
            DLog.d("Did not send log because the game code or log url is empty : " + eventTypeArray + " / " + commonLogData.gameCode + " / " + commonLogData.logUrl);
            return;
        }

        JSONArray logDataArray = new JSONArray();
        for (int i = 0, len = eventTypeArray.size(); i < len; i++) {
            String eventType = eventTypeArray.get(i);
            DLog.d("Send log : " + eventType);
            logDataArray.put(makeSingleLogData(eventType, commonLogData, gameCode, serviceCode, value));
        }

        // The array has at least one element here, so a null body can only come from encodeToGZip
        // failing.
        byte[] body = makeGzipLog(commonLogData.pid, logDataArray);

        if (body != null) {
            // Success or failure is only logged; nothing is retried or kept.
            NetworkManager.getInstance().gzipLogUpload(commonLogData.logUrl, body, new NetworkManager.GzipLogUploadListener() {
                @Override
                public void onCompleted(boolean isSuccess) {
                    DLog.d("Sending log to server is success? : " + isSuccess);
                }
            });
        } else {
            DLog.w("Making gzip log is fail");
        }
    }
}

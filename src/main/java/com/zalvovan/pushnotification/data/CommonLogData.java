/*
 * Parses the common push-log JSON once so log senders can read the game code and PID as plain
 * fields next to the upload URL; missing keys come back as empty strings through optString.
 */
package com.zalvovan.pushnotification.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push log's common part, stored by the game: its JSON, the game code and PID read from it,
 * and the log server's URL. Bad or empty JSON leaves every value empty.
 */
public class CommonLogData {
    public JSONObject commonLogJsonObj = new JSONObject();
    public String gameCode = "";
    public String pid = "";
    public String logUrl;

    public CommonLogData(String commonLogJson, String logUrl) {
        // A null URL becomes "" so callers need no null check.
        this.logUrl = (logUrl != null) ? logUrl : "";
        try {
            commonLogJsonObj = new JSONObject(commonLogJson);
            gameCode = commonLogJsonObj.optString("I_GameCode");
            pid = commonLogJsonObj.optString("I_PID");
        } catch (JSONException e) {
            commonLogJsonObj = new JSONObject();
        }
    }
}

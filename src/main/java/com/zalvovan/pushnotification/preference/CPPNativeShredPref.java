/*
 * Read-mostly view of the "cpp_native_shared" preferences file. It exposes the stored log JSON and
 * URL as CommonLogData, the push nickname, and three foreground-push switches. It is a lazily
 * created singleton whose SharedPreferences stays null until getInstanceWithInit receives a
 * non-null context. Before that, every read returns a default: empty strings and false switches.
 * The switches are stored as strings and compared case-insensitively with "true".
 */
package com.zalvovan.pushnotification.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.pushnotification.data.CommonLogData;

public class CPPNativeShredPref extends BaseSharedPreferences {

    private static final String SHARED_NAME_NATIVE_SHARE = "cpp_native_shared";

    private static CPPNativeShredPref cppNativeShredPref = null;
    /**
     * Shared by all callers of the singleton; null until init runs.
     */
    private SharedPreferences sharedPref;
    private CPPNativeShredPref() {}

    /* keys */
    private static final String KEY_COMMON_LOG_JSON = "CommonLogJson"; // 로그 정보 key
    private static final String KEY_LOG_URL = "LogURL"; // 로그 url key
    private static final String KEY_ALLOW_FOREGROUND_GAME_PUSH = "AllowForegroundGamePush";
    private static final String KEY_ALLOW_FOREGROUND_LOCAL_PUSH = "AllowForegroundLocalPush";
    private static final String KEY_ALLOW_FOREGROUND_NOTICE_PUSH = "AllowForegroundNoticePush";

    /* for nickname */
    public static final String KEY_PUSH_NICKNAME = "PushNickname";

    public static synchronized CPPNativeShredPref getInstance() {
        if (cppNativeShredPref == null) {
            cppNativeShredPref = new CPPNativeShredPref();
        }
        return cppNativeShredPref;
    }
    /**
     * 로그 정보 가져오기
     */
    public CommonLogData getCommonLogData() {
        // Missing keys give empty strings for both constructor arguments.
        return new CommonLogData(getString(KEY_COMMON_LOG_JSON), getString(KEY_LOG_URL));
    }

    @Override
    public SharedPreferences getPreferences() {
        return sharedPref;
    }

    public String getPushNickname() {
        return getString(KEY_PUSH_NICKNAME, "");
    }

    /**
     *
     * @param context null이 아니면 SharedPreferences를 초기화한다.
     * @return CPPNativeShredPref
     */
    public static synchronized CPPNativeShredPref getInstanceWithInit(Context context) {
        // Each non-null context re-binds the same file; a null context keeps any earlier binding,
        // or none.
        CPPNativeShredPref pref = CPPNativeShredPref.getInstance();
        if (context != null) {
            pref.init(context);
        }
        return pref;
    }

    private void init(Context context) {
        // The application context is used so the singleton does not hold on to an activity.
        sharedPref = context.getApplicationContext().getSharedPreferences(SHARED_NAME_NATIVE_SHARE, Context.MODE_PRIVATE);
    }

    public boolean isAllowForegroundGamePush() {
        String allow = getString(KEY_ALLOW_FOREGROUND_GAME_PUSH);
        // "TRUE" or "true" gives true; a missing key, "1" or "yes" gives false.
        return allow.equalsIgnoreCase("true");
    }

    public boolean isAllowForegroundLocalPush() {
        String allow = getString(KEY_ALLOW_FOREGROUND_LOCAL_PUSH);
        return allow.equalsIgnoreCase("true");
    }

    public boolean isAllowForegroundNoticePush() {
        String allow = getString(KEY_ALLOW_FOREGROUND_NOTICE_PUSH);
        return allow.equalsIgnoreCase("true");
    }
}

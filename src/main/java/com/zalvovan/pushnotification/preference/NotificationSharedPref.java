/*
 * Private "push_notification_shared" preferences holding the last used notification id, the set of
 * created custom channel ids and a cached remote settings response. It follows the same pattern as
 * the other preference holder: a lazy singleton whose reads return defaults and whose writes are
 * dropped until getInstanceWithInit is given a context.
 */
package com.zalvovan.pushnotification.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Push Notification SharedPreference 입니다.
 */
public class NotificationSharedPref extends BaseSharedPreferences {

    private static final String SHARED_NAME_INNER_ONLY = "push_notification_shared"; //inner 전용 SharedPreference
    private static NotificationSharedPref notificationSharedPref = null;
    /**
     * Null until init; shared by every user of the singleton.
     */
    private SharedPreferences sharedPref;

    public static final String KEY_PRE_NOTIFICATION_ID = "pre_notification_id"; // 마지막으로 사용한 id
    public static final String KEY_CUSTOM_CHANNEL_ID_LIST = "custom_channel_id_list"; // 커스텀 채널 아이디 리스트
    public static final String KEY_REMOTE_SETTINGS_RESPONSE = "remote_settings_response";

    private NotificationSharedPref() {
    }

    public static synchronized NotificationSharedPref getInstance() {
        if (notificationSharedPref == null) {
            notificationSharedPref = new NotificationSharedPref();
        }
        return notificationSharedPref;
    }

    /**
     * inner용 pref 생성
     */
    public static synchronized NotificationSharedPref getInstanceWithInit(Context context) {
        NotificationSharedPref pref = NotificationSharedPref.getInstance();
        if (context != null) {
            // A null context leaves any earlier binding in place.
            pref.init(context);
        }
        return pref;
    }

    private void init(Context context) {
        sharedPref = context.getApplicationContext().getSharedPreferences(SHARED_NAME_INNER_ONLY, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getPreferences() {
        return sharedPref;
    }

    /** 마지막으로 사용한 notification id 를 저장한다. **/
    public void saveNotificationId(int notificationId) {
        setInt(KEY_PRE_NOTIFICATION_ID, notificationId);
    }

    /**
     * 마지막으로 사용한 notification id 를 읽어온다.
     */
    public int loadNotificationId() {
        // Returns 1 when no id has been saved yet or the preferences are not bound.
        return getInt(KEY_PRE_NOTIFICATION_ID, 1);
    }

    /** 생성된 커스텀채널 Id 리스트를 저장한다. **/
    public void saveCustomChannelIdList(Set<String> channelIdList) {
        // The set returned by SharedPreferences must not be modified in place, so callers should
        // copy the loaded set before editing and saving it.
        setStringSet(KEY_CUSTOM_CHANNEL_ID_LIST, channelIdList);
    }

    /**
     * 생성된 커스텀채널 Id 리스트를 가져온다.
     */
    public Set<String> loadCustomChannelIdList() {
        // A new empty HashSet is returned when the key is absent.
        return getStringSet(KEY_CUSTOM_CHANNEL_ID_LIST, new HashSet<>());
    }


    public String loadRemoteSettingResponse() {
        return getString(KEY_REMOTE_SETTINGS_RESPONSE, "");
    }

    /**
     * Overwrites any previously cached response.
     */
    public void saveRemoteSettingResponse(String data) {
        setString(KEY_REMOTE_SETTINGS_RESPONSE, data);
    }
}

/*
 * Builds and caches the app's notification channel settings from two sources: a bundled XML
 * resource (local) and a remote-settings JSON response kept in shared preferences (remote).
 * loadCustomSettings is the entry point. It parses the XML once and re-parses the remote JSON only
 * when the stored string has changed. It then compares the combined channel ids with the set saved
 * on an earlier run to collect ids that disappeared. All state lives in one lazily created shared
 * instance, so the lookup methods return current data only after loadCustomSettings has run.
 */
package com.zalvovan.pushnotification.notification;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zalvovan.pushnotification.data.NotificationPayload;
import com.zalvovan.pushnotification.data.NotificationSettings;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NotificationCustomSettings {
    /**
     * Resource name looked up under res/xml; the file need not exist, and when it is absent local
     * settings simply stay empty.
     */
    private static String XML_FILE_NAME = "custom_notification_settings";

    private static NotificationCustomSettings instance = null;

    /**
     * Channel ids saved on an earlier run but absent from the current local plus remote settings;
     * loadCustomSettings fills it only while it is empty, so once ids are found it is not
     * recomputed.
     */
    private ArrayList<String> removedChannelIdList = new ArrayList<>();
    /**
     * Entries parsed from the XML; only entries with a non-empty channelId are added.
     */
    private ArrayList<NotificationSettings> localNotificationSettingsList = new ArrayList<>();
    /**
     * Entries built from the remote JSON, each with a non-empty channelId; cleared and rebuilt
     * whenever the stored response string changes.
     */
    private ArrayList<NotificationSettings> remoteNotificationSettingsList = new ArrayList<>();
    /**
     * Set only when the XML has a defaultNotification tag with at least one attribute; otherwise
     * it stays null, and getDefaultNotificationSettings passes that null on to callers.
     */
    private NotificationSettings defaultNotificationSettings = null;

    private boolean isLocalSettingsLoaded = false;
    private boolean isRemoteSettingsLoaded = false;
    /**
     * Last remote response handled, used together with isRemoteSettingsLoaded to skip re-parsing
     * an unchanged string.
     */
    private String remoteSettingStr = "";

    private NotificationCustomSettings() {}

    /**
     * Appends to removedChannelIdList each id from the previously saved set that is not among the
     * current ids. It then overwrites the saved set with the current ids, so the next run compares
     * against this one. Example: saved {a,b} and current {b,c} give removed [a], and {b,c} is
     * saved.
     */
    private void checkRemovedChannel(HashSet<String> channelIdList) {
        Set<String> customizedChannelIdSet = NotificationSharedPref.getInstance().loadCustomChannelIdList();

        if ( !customizedChannelIdSet.isEmpty() ) {
            for (String channelId : customizedChannelIdSet) {
                if (!channelIdList.contains(channelId)) {
                    removedChannelIdList.add(channelId);
                }
            }
        }
        NotificationSharedPref.getInstance().saveCustomChannelIdList(channelIdList);
    }

    /**
     * Reduces a locale like "en_US" to its lowercased language part "en"; a string without an
     * underscore is just lowercased, and an empty one maps to the "default" key that the XML's
     * unsuffixed attributes also use.
     */
    private String getLanguageFromLocalStr(String locale) {
        if (locale.isEmpty()) {
            return "default";
        }
        return locale.split("_")[0].toLowerCase();
    }

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot create two.
     */
    public static synchronized NotificationCustomSettings getInstance() {
        if ( instance == null ) {
            instance = new NotificationCustomSettings();
        }

        return instance;
    }

    /**
     * Parses the XML resource into localNotificationSettingsList and defaultNotificationSettings.
     * The synchronized method plus the loaded flag make later calls return early instead of
     * appending the same entries again.
     */
    private synchronized void getLocalSettings(Context context) {
        DLog.d("getLocalSettings : " + isLocalSettingsLoaded);

        if ( isLocalSettingsLoaded ) {
            return;
        }

        // getIdentifier returns 0 when no such resource exists, so a missing file is marked as
        // loaded with no local settings rather than looked up again.
        int settingsFileId = context.getResources().getIdentifier(XML_FILE_NAME, "xml", context.getPackageName());

        if (settingsFileId <= 0) {
            DLog.e("res/xml/" + XML_FILE_NAME + ".xml file is not found.");
            isLocalSettingsLoaded = true;
            return;
        }

        XmlResourceParser xmlResourceParser = null;
        try {
            xmlResourceParser = context.getResources().getXml(settingsFileId);
            int eventType = xmlResourceParser.getEventType();

            // Walks the pull-parser events; only start tags are acted on, and all other events are
            // passed over by next().
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if ( eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlResourceParser.getName();

                    if ( tagName.equalsIgnoreCase("localNotification") ) {
                        NotificationSettings notificationSettings = new NotificationSettings();

                        // Attribute names are matched case-insensitively. Unsuffixed channelName
                        // and channelDescription go under the "default" key, and suffixed ones go
                        // under their suffix. Example: channelName="News"
                        // channelName-fr="Nouvelles" gives {default: News, fr: Nouvelles}.
                        for (int i = 0; i < xmlResourceParser.getAttributeCount(); ++i) {
                            String attrName = xmlResourceParser.getAttributeName(i);
                            String attrValue = xmlResourceParser.getAttributeValue(i);

                            if (attrName.equalsIgnoreCase("channelId")) {
                                notificationSettings.channelId= attrValue;
                            } else if (attrName.equalsIgnoreCase("channelName")) {
                                notificationSettings.channelNameMap.put("default", attrValue);
                            } else if (attrName.equalsIgnoreCase("channelDescription")) {
                                notificationSettings.channelDescriptionMap.put("default", attrValue);
                            } else if (attrName.toLowerCase().contains("channelName-".toLowerCase())) {
                                String language = attrName.replace("channelName-", "");
                                notificationSettings.channelNameMap.put(language, attrValue);
                            } else if (attrName.toLowerCase().contains("channelDescription-".toLowerCase())) {
                                String language = attrName.replace("channelDescription-", "");
                                notificationSettings.channelDescriptionMap.put(language, attrValue);
                            } else if (attrName.equalsIgnoreCase("defaultLanguage")) {
                                notificationSettings.defaultLanguage = attrValue;
                            }else if (attrName.equalsIgnoreCase("showBadge")) {
                                // Only the value false, in any case, changes showBadge; any other
                                // value leaves whatever NotificationSettings starts with.
                                if (xmlResourceParser.getAttributeValue(i).equalsIgnoreCase("false")) {
                                    notificationSettings.showBadge = false;
                                }
                            } else if (attrName.equalsIgnoreCase("importance")) {
                                notificationSettings.importance = attrValue;
                            } else if (attrName.equalsIgnoreCase("notificationIconColor")) {
                                notificationSettings.notificationIconColor = attrValue;
                            } else if (attrName.equalsIgnoreCase("groupNotificationIconColor")) {
                                notificationSettings.groupNotificationIconColor = attrValue;
                            }
                        }

                        // Entries without a channelId are dropped, which is why every stored local
                        // entry has a non-empty id.
                        if (!notificationSettings.channelId.isEmpty()) {
                            localNotificationSettingsList.add(notificationSettings);
                        }
                    } else if ( tagName.equalsIgnoreCase("defaultNotification") ) {
                        int attrCount = xmlResourceParser.getAttributeCount();

                        // A defaultNotification tag supplies only the two icon colors and ignores
                        // its other attributes; a later tag of this kind replaces the object built
                        // from an earlier one.
                        if(attrCount >0){
                            defaultNotificationSettings = new NotificationSettings();
                            int i = 0;
                            while (i < attrCount){
                                String attrName = xmlResourceParser.getAttributeName(i);
                                String attrValue = xmlResourceParser.getAttributeValue(i);

                                if (attrName.equalsIgnoreCase("notificationIconColor")) {
                                    defaultNotificationSettings.notificationIconColor = attrValue;
                                } else if (attrName.equalsIgnoreCase("groupNotificationIconColor")) {
                                    defaultNotificationSettings.groupNotificationIconColor = attrValue;
                                }
                                i++;
                            }
                        }
                    }
                }

                eventType = xmlResourceParser.next();
            }

            // Reached only when the whole document parsed; on an exception the flag stays false,
            // so the next call parses the resource again.
            isLocalSettingsLoaded = true;

        } catch (Exception e) {
            DLog.e("custom_notification_settings.xml file parsing fail.");
            e.printStackTrace();
        } finally {
            if (xmlResourceParser != null) {
                // Closing in finally releases the parser on both the success and the failure path.
                xmlResourceParser.close();
            }
        }
    }

    private NotificationSettings getNotificationSettingsFromJsonObject(JSONObject jsonObject) {
        try {
            NotificationSettings notificationSettings = new NotificationSettings();

            notificationSettings.channelId = jsonObject.optString("channelId");
            notificationSettings.defaultLanguage = jsonObject.optString("defaultLanguage");
            notificationSettings.showBadge = jsonObject.optBoolean("showBadge");
            notificationSettings.importance = jsonObject.optString("importance");
            notificationSettings.notificationIconColor = jsonObject.optString("notificationIconColor");
            notificationSettings.groupNotificationIconColor = jsonObject.optString("groupNotificationIconColor");

            HashMap<String, String> channelNameMap = new HashMap<>();
            JSONObject tempJson = new JSONObject(jsonObject.optString("channelNameMap"));

            Iterator<String> iterator = tempJson.keys();

            while( iterator.hasNext() ) {
                String key = iterator.next();
                channelNameMap.put(key, tempJson.getString(key));
            }

            notificationSettings.channelNameMap = channelNameMap;

            HashMap<String, String> channelDescriptionMap = new HashMap<>();
            tempJson = new JSONObject(jsonObject.optString("channelDescriptionMap"));

            iterator = tempJson.keys();

            while( iterator.hasNext() ) {
                String key = iterator.next();
                channelDescriptionMap.put(key, tempJson.getString(key));
            }

            notificationSettings.channelDescriptionMap = channelDescriptionMap;
            return notificationSettings;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the remote settings response saved in shared preferences into
     * remoteNotificationSettingsList. Nothing is re-parsed when the stored string equals the one
     * handled last time. An empty stored string leaves the list as it is but still marks remote
     * settings as loaded.
     */
    private void getRemoteSettings(){
        String savedSettingStr = NotificationSharedPref.getInstance().loadRemoteSettingResponse();

        DLog.d("remoteSettingsResponse: " + savedSettingStr);

        // if same with previous string
        if (isRemoteSettingsLoaded && remoteSettingStr.equals(savedSettingStr) ) {
            return;
        }

        if (!savedSettingStr.isEmpty()) {
            remoteNotificationSettingsList.clear();

            try {
                JSONObject responseJsonObject = new JSONObject(savedSettingStr);
                int errorCode = responseJsonObject.optInt("errorCode");
                int errorMessage = responseJsonObject.optInt("errorMessage");
                JSONObject resultDataObject = responseJsonObject.optJSONObject("resultData");

                // Without a resultData object nothing is added, so the list stays cleared.
                if (resultDataObject != null) {
                    String gameCode = resultDataObject.optString("gameCode");
                    String channelType = resultDataObject.optString("channelType");
                    JSONArray channels = resultDataObject.optJSONArray("channelList");
                    String channelDefaultLocale = resultDataObject.optString("channelDefaultLocale");

                    // Example: channelDefaultLocale "ko_KR" gives "ko", which becomes the
                    // defaultLanguage of every remote entry; an empty locale gives "default" and
                    // leaves each entry's defaultLanguage unchanged.
                    String defaultLanguage = getLanguageFromLocalStr(channelDefaultLocale);

                    DLog.d("---- CustomRemoteChannels ----");
                    DLog.d("errorCode: " + errorCode);
                    DLog.d("errorMessage: " + errorMessage);
                    DLog.d("gameCode: " + gameCode);
                    DLog.d("channelType: " + channelType);
                    DLog.d("channelDefaultLocale: " + channelDefaultLocale);

                    if (channels != null) {
                        // Each element of channelList is itself an array describing one channel,
                        // with one item per locale; all of its items are folded into a single
                        // NotificationSettings.
                        for (int i = 0; i < channels.length(); i++) {
                            JSONArray items = channels.optJSONArray(i);
                            NotificationSettings notificationSettings = new NotificationSettings();

                            for (int item_index = 0; item_index < items.length(); item_index++) {
                                // A malformed item is skipped without abandoning the rest of the
                                // channel's items.
                                try {
                                    JSONObject item = items.getJSONObject(item_index);

                                    int seq = item.optInt("seq");
                                    String id = item.optString("id");
                                    String name = item.optString("name");
                                    String description = item.optString("description");
                                    String notificationIconColor = item.optString("notificationIconColor");
                                    String locale = item.optString("locale");
                                    String language = getLanguageFromLocalStr(locale);

                                    // The first item's id and the first non-empty icon color are
                                    // kept; later items only add their language's name and
                                    // description. Example: items (id news, locale en_US, name
                                    // News) then (id news, locale fr_FR, name Nouvelles) give
                                    // channelId news and names {en: News, fr: Nouvelles}.
                                    if(notificationSettings.channelId.isEmpty()) {
                                        notificationSettings.channelId = id;
                                    }

                                    notificationSettings.channelNameMap.put(language, name);
                                    notificationSettings.channelDescriptionMap.put(language, description);

                                    if(notificationSettings.notificationIconColor.isEmpty()) {
                                        notificationSettings.notificationIconColor = notificationIconColor;
                                    }

                                    DLog.d("---- ChannelInfo ----");
                                    DLog.d("seq: " + seq);
                                    DLog.d("id: " + id);
                                    DLog.d("name: " + name);
                                    DLog.d("description: " + description);
                                    DLog.d("notificationIconColor: " + notificationIconColor);
                                    DLog.d("locale: " + locale);
                                    DLog.d("language: " + language);
                                    DLog.d("---------------------");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (!defaultLanguage.equals("default")) {
                                notificationSettings.defaultLanguage = defaultLanguage;
                            }
                            // A channel whose items supplied no id is not kept.
                            if (!notificationSettings.channelId.isEmpty()) {
                                remoteNotificationSettingsList.add(notificationSettings);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Recorded even after a JSON error, so the same string is not parsed again until the
        // stored value changes.
        isRemoteSettingsLoaded = true;
        remoteSettingStr = savedSettingStr;
    }

    /**
     * Returns a new list with local entries first, then remote ones; the entries themselves are
     * the same objects held in the two lists.
     */
    public ArrayList<NotificationSettings> getAllNotificationSettings() {
        ArrayList<NotificationSettings> allNotificationSettingsList = new ArrayList<>();

        allNotificationSettingsList.addAll(localNotificationSettingsList);
        allNotificationSettingsList.addAll(remoteNotificationSettingsList);

        return allNotificationSettingsList;
    }

    public NotificationSettings getDefaultNotificationSettings() {
        return defaultNotificationSettings;
    }

    /**
     * Searches only the list that matches the push type: local settings for TYPE_LOCAL_PUSH and
     * remote settings for every other type. Returns the first entry whose channelId is equal, or
     * null when none matches.
     */
    public NotificationSettings getNotificationSettingsFromChannelId(
            NotificationPayload.SendType sendType, String channelId) {
        ArrayList<NotificationSettings> notificationSettingsList;

        if (sendType == NotificationPayload.SendType.TYPE_LOCAL_PUSH) {
            notificationSettingsList = localNotificationSettingsList;
        } else {
            notificationSettingsList = remoteNotificationSettingsList;
        }

        for (NotificationSettings settings:notificationSettingsList) {
            if (settings.channelId.equals(channelId)) {
                return settings;
            }
        }

        return null;
    }

    /**
     * Returns the live list rather than a copy, so callers see entries added later.
     */
    public ArrayList<String> getRemovedChannelIdList() {
        return removedChannelIdList;
    }

    /**
     * Both sources must be loaded before their ids are combined. The removed-channel comparison
     * runs only when both flags are set, at least one channel exists, and no removed ids were
     * found earlier. An empty configuration therefore never overwrites the saved id set.
     */
    public void loadCustomSettings(Context context) {
        getLocalSettings(context);
        getRemoteSettings();

        ArrayList<NotificationSettings> allNotificationSettingsList = getAllNotificationSettings();

        if ( isRemoteSettingsLoaded && isLocalSettingsLoaded && !allNotificationSettingsList.isEmpty()) {
            if ( removedChannelIdList.isEmpty()) {
                HashSet<String> channelIdList = new HashSet<>();

                for (NotificationSettings settings:allNotificationSettingsList) {
                    channelIdList.add(settings.channelId);
                }

                checkRemovedChannel(channelIdList);
            }
        }

        // From here on both lists are only logged through toJsonObject.
        DLog.i("isRemoteSettingsLoaded : " + isRemoteSettingsLoaded + "/ size : " + remoteNotificationSettingsList.size());
        for(int itr=0; itr < remoteNotificationSettingsList.size(); itr++){
            DLog.i("remoteNotificationSettingsList[" + itr + "] : " + remoteNotificationSettingsList.get(itr).toJsonObject());
        }

        DLog.i("isLocalSettingsLoaded : " + isLocalSettingsLoaded + "/ size : " + localNotificationSettingsList.size());
        for(int itr=0; itr < localNotificationSettingsList.size(); itr++){
            DLog.i("localNotificationSettingsList[" + itr + "] : " + localNotificationSettingsList.get(itr).toJsonObject());
        }
    }

    /**
     * True only when both sources are loaded and each one contributed at least one channel with an
     * id. Because both lists only ever receive entries with non-empty ids, this comes down to both
     * lists being non-empty.
     */
    public boolean useOnlyCustomChannels() {
        if ( isRemoteSettingsLoaded && isLocalSettingsLoaded ) {
            boolean isRemoteChannelExist = false;
            boolean isLocalChannelExist = false;

            if (!localNotificationSettingsList.isEmpty()) {
                for (NotificationSettings settings:localNotificationSettingsList) {
                    if ( !settings.channelId.isEmpty()) {
                        isLocalChannelExist = true;
                        break;
                    }
                }
            }

            if (!remoteNotificationSettingsList.isEmpty()) {
                for (NotificationSettings settings:remoteNotificationSettingsList) {
                    if (!settings.channelId.isEmpty()) {
                        isRemoteChannelExist = true;
                        break;
                    }
                }
            }

            if ( isLocalChannelExist && isRemoteChannelExist ) {
                return true;
            }
        }

        return false;
    }

}

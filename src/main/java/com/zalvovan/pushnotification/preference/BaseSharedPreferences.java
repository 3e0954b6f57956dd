/*
 * Typed getters and setters over a SharedPreferences object that each subclass supplies through
 * getPreferences. Every call checks for null first. When it is null, for example before the
 * subclass is initialized, reads return the default and writes are silently dropped. One-argument
 * getters default to false, 0, 0L or the empty string. Writes use apply, which updates memory at
 * once and commits to disk asynchronously.
 */
package com.zalvovan.pushnotification.preference;

import android.content.SharedPreferences;

import java.util.Set;

abstract class BaseSharedPreferences {
    /**
     * May return null until the subclass has been bound to a context; every member below relies on
     * this check.
     */
    abstract SharedPreferences getPreferences();

    boolean getBoolean(String key) {
        // Delegates to the two-argument overload with false as the default.
        if (getPreferences() != null) return getBoolean(key, false);
        return false;
    }

    int getInt(String key){
        if (getPreferences() != null) return getPreferences().getInt(key, 0);
        return 0;
    }

    Long getLong(String key){
        if (getPreferences() != null) return getPreferences().getLong(key, 0L);
        return 0L;
    }

    String getString(String key){
        if (getPreferences() != null) return getPreferences().getString(key, "");
        return "";
    }

    Set<String> getStringSet(String key, Set<String> defValue) {
        if (getPreferences() != null) return getPreferences().getStringSet(key, defValue);

        return defValue;
    }

    boolean getBoolean(String key, boolean value){
        if (getPreferences() != null) return getPreferences().getBoolean(key, value);

        return value;
    }

    int getInt(String key, int value){
        if (getPreferences() != null) return getPreferences().getInt(key, value);
        return value;
    }

    /**
     * The boxed default is unboxed when passed to the preferences.
     */
    Long getLong(String key, Long value){
        if (getPreferences() != null) return getPreferences().getLong(key, value);
        return value.longValue();
    }

    String getString(String key, String value){
        if (getPreferences() != null) return getPreferences().getString(key, value);

        return value;
    }

    void setBoolean(String key, boolean value){
        // apply returns before the write reaches disk; a read right afterwards already sees the
        // new value.
        if (getPreferences() != null) getPreferences().edit().putBoolean(key, value).apply();
    }

    void setInt(String key, int value) {
        if (getPreferences() != null) getPreferences().edit().putInt(key, value).apply();
    }

    void setLong(String key, Long value) {
        if (getPreferences() != null) getPreferences().edit().putLong(key, value).apply();
    }

    void setString(String key, String value) {
        if (getPreferences() != null) getPreferences().edit().putString(key, value).apply();
    }

    void setStringSet(String key, Set<String> values) {
        if (getPreferences() != null) getPreferences().edit().putStringSet(key, values).apply();
    }

    /**
     * Removes every key in this subclass's preferences file, not just the keys this class knows
     * about.
     */
    void clearAllSharedPrefData() {
        if (getPreferences() != null) getPreferences().edit().clear().apply();
    }
}

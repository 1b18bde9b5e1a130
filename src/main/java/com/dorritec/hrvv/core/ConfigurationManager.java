/*
 * Provides one lazily created, process-wide object that reads and writes typed values under string
 * keys in the default shared preferences. On first creation it stores a channel string built from
 * the OS release and the app version, if none is saved yet.
 */
package com.dorritec.hrvv.core;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dorritec.hrvv.MainApplication;

/**
 * The app's settings, kept in the default SharedPreferences. Getters give 0 / false / null for
 * keys never set.
 */
public final class ConfigurationManager {

    private static ConfigurationManager instance;

    private final SharedPreferences preferences;

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized ConfigurationManager instance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    private ConfigurationManager() {
        preferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        if (!preferences.contains(Constants.APP_CHANNEL)) {
            // Written only when the key is absent, so the value is fixed at first run. With
            // release "9" this stores "Android-9-V1.3.0", and later version changes do not
            // overwrite it.
            setString(Constants.APP_CHANNEL, "Android-" + Build.VERSION.RELEASE + "-V" + Constants.HRVV_VERSION_STRING);
        }
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

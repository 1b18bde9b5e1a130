/*
 * Reads values used during push set-up: a cached log string from the default shared preferences,
 * and a string from the manifest meta-data of the app's own package.
 */
package com.dorritec.hrvv.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Helpers for the Baidu push start-up in TabMainActivity.
 */
public class Utils {

    public static String logStringCache = "";

    public static String getLogText(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
    }

    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data, a missing key or a failed package lookup all give null instead of
            // throwing.
            return metaData != null ? metaData.getString(metaKey) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

/*
 * Builds the app's file locations: the two company records live in internal storage, while
 * pictures, the update installer and the user icon go into per-type folders from getDir.
 */
package com.dorritec.hrvv.utils;

import android.content.Context;
import android.os.Environment;

import com.dorritec.hrvv.MainApplication;

import java.io.File;

public final class SystemUtils {

    private SystemUtils() {
    }

    /** The company the user currently works in (a serialised entries.Fan). */
    public static File getFanCompanyPath() {
        return new File(MainApplication.getContext().getFilesDir(), "fan_company.dat");
    }

    /** The companies the user follows (a serialised List of entries.Fan). */
    public static File getFanCompanysPath() {
        return new File(MainApplication.getContext().getFilesDir(), "fan_companys.dat");
    }

    public static File getImagePath(String fileName) {
        return new File(getDir(Environment.DIRECTORY_PICTURES), fileName);
    }

    public static File getUpdateInstallerPath() {
        return new File(getDir(Environment.DIRECTORY_DOWNLOADS), "hrvv_update.apk");
    }

    public static String getIconName() {
        // Returns a path string rather than a File, unlike the other getters.
        return new File(getDir("icon"), "user_icon.jpg").getAbsolutePath();
    }

    /**
     * getExternalFilesDir gives null when shared storage is unavailable, so the same type name
     * becomes a subfolder of internal storage instead; mkdirs runs on every call so the folder
     * exists before callers write to it.
     */
    private static File getDir(String type) {
        Context context = MainApplication.getContext();
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        dir.mkdirs();
        return dir;
    }
}

/*
 * Lazily created single instance that reports whether the active network is connected, reading
 * ConnectivityManager from the application context on every call.
 */
package com.dorritec.hrvv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorritec.hrvv.MainApplication;

public final class NetworkManager {

    private static NetworkManager instance;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized NetworkManager instance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
    }

    public boolean isDataUp() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as down.
        return info != null && info.isConnected();
    }
}

/*
 * Process-wide setup: onCreate stores the application object for the static getContext and records
 * the screen width. It then creates the location service and initialises the map SDK and the
 * shared ImageLoader with its default configuration, once for the whole app.
 */
package com.dorritec.hrvv;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.baidu.mapapi.SDKInitializer;
import com.dorritec.hrvv.baidu.LocationService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

    private static MainApplication instance;

    /** Screen width in pixels. */
    public static int SCREEN_W;

    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        instance = this;
        SCREEN_W = getResources().getDisplayMetrics().widthPixels;
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return instance;
    }

    public static void killHrvv() {
        // Ends the app's own process at once, without finishing its activities.
        Process.killProcess(Process.myPid());
    }
}

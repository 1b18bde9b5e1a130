/*
 * Wraps one Baidu LocationClient bound to the application context and passes listener
 * registration, option changes and start and stop straight to it. Null listeners and options are
 * rejected before they reach the client. A default option asking for address and location
 * description is built lazily and then reused.
 */
package com.dorritec.hrvv.baidu;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Shared location client of the application: SignActivity sets its option, registers a listener
 * and starts it while visible.
 */
public class LocationService {

    private final LocationClient client;
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        // The application context outlives any activity, so the client keeps no reference to the
        // caller's activity.
        client = new LocationClient(context.getApplicationContext());
    }

    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        // A running client is stopped before the new option is set. It stays stopped afterwards
        // until start is called again.
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(option);
        return true;
    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Created once and cached, so later callers get, and can modify, the same instance.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setIsNeedAddress(true);
            defaultOption.setIsNeedLocationDescribe(true);
        }
        return defaultOption;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}

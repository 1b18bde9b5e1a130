// Stand-in for the Baidu Location SDK's LocationClient: reports a configured location to its listeners on the main thread.
// The fix comes from the system properties hrvv.location.lat, hrvv.location.lng, hrvv.location.addr,
// hrvv.location.describe and hrvv.location.type (result code); defaults: 39.915, 116.404,
// "北京市东城区东长安街", "在天安门附近", 161 (network location, a success).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final int TYPE_NETWORK_LOCATION = 161;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        // A single fix is posted per start() call. The SDK's client can instead repeat reports at
        // the scan span set in its LocationClientOption, and this stub has no such interval.
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation readLocation() {
        int type = Integer.parseInt(System.getProperty("hrvv.location.type", String.valueOf(TYPE_NETWORK_LOCATION)));
        double latitude = Double.parseDouble(System.getProperty("hrvv.location.lat", "39.915"));
        double longitude = Double.parseDouble(System.getProperty("hrvv.location.lng", "116.404"));
        String address = option.needAddress ? System.getProperty("hrvv.location.addr", "北京市东城区东长安街") : null;
        String describe = option.needLocationDescribe ? System.getProperty("hrvv.location.describe", "在天安门附近") : null;
        return new BDLocation(type, latitude, longitude, address, describe);
    }
}

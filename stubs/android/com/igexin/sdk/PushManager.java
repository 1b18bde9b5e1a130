// Stand-in for the GeTui SDK's PushManager: remembers the app's push service class and starts it with delivered payloads or client ids.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only the class is kept and the context is ignored, whereas the GeTui SDK starts this service
     * itself with what its push connection receives.
     */
    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public boolean deliverMessage(Context context, String payload) {
        return startService(context, GTIntentService.EXTRA_PAYLOAD, payload);
    }

    public boolean deliverClientId(Context context, String clientId) {
        return startService(context, GTIntentService.EXTRA_CLIENT_ID, clientId);
    }

    private boolean startService(Context context, String extra, String value) {
        if (serviceClass == null || value == null) {
            return false;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(extra, value);
        return context.startService(intent) != null;
    }
}

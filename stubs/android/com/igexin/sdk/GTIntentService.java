// Stand-in for the GeTui SDK's GTIntentService: an IntentService that hands delivered payloads and client ids to its subclass.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

public abstract class GTIntentService extends IntentService {

    static final String EXTRA_PAYLOAD = "com.igexin.sdk.extra.PAYLOAD";
    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.extra.CLIENT_ID";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_PAYLOAD)) {
            byte[] payload = intent.getStringExtra(EXTRA_PAYLOAD).getBytes(Charset.forName("UTF-8"));
            onReceiveMessageData(this, new GTTransmitMessage(payload));
        } else if (intent.hasExtra(EXTRA_CLIENT_ID)) {
            onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
        }
    }

    /**
     * Only payload and client-id callbacks exist here. The SDK's class also has callbacks for
     * service pid, online state, command results, and notification arrival and clicks.
     */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveClientId(Context context, String clientId);
}

/*
 * Handles callbacks from the GeTui push SDK. A transmitted payload is decoded as UTF-8 and parsed
 * into a PushNotification. If the result has a type, it is shown as a system notification whose
 * tap launches MainActivity with the parsed object attached, and a broadcast is sent at the same
 * time. The client id the SDK reports is saved through ConfigurationManager under its own key.
 */
package com.dorritec.hrvv.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.GTTransmitMessage;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.MainActivity;
import com.dorritec.hrvv.entries.PushNotification;

import java.nio.charset.Charset;

/**
 * Receives GeTui pushes: a transmitted payload (PushNotification JSON) becomes a notification that
 * opens MainActivity, which routes it; the client id is kept for login.
 */
public class GeTuiIntentService extends GTIntentService {

    private static final String CHANNEL_ID = "hrvv.push";

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload == null) {
            return;
        }
        PushNotification notification = new PushNotification(new String(payload, Charset.forName("UTF-8")));
        // A payload without a type is dropped with no notification and no broadcast.
        if (notification.type == null) {
            return;
        }
        showNotification(context, notification);
        // Sent on arrival, regardless of whether the user ever taps the notification. It uses the
        // same action string as the notification intent.
        context.sendBroadcast(new Intent("hrvv.action.notification.to.main"));
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // Overwrites any earlier value, so the stored id is always the latest one reported.
        ConfigurationManager.instance().setString(Constants.GETUI_CLIENT_ID, clientId);
    }

    private void showNotification(Context context, PushNotification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("hrvv.action.notification.to.main");
        // The object travels as an extra, so its type must be Serializable or Parcelable for this
        // call to compile.
        intent.putExtra("hrvv.intent.notification.to.main", notification);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, removes the activities above
        // it and hands it the intent, instead of starting a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Type "notice" and id 12 give the string "notice12". A repeat push for the same item
        // reuses both the request code and the notification id, replacing the earlier notice,
        // while different items show side by side.
        int id = (notification.type + notification.id).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // An empty or null title falls back to the app's label.
        builder.setSmallIcon(R.drawable.simple_notification_icon)
                .setContentTitle(TextUtils.isEmpty(notification.title) ? appName : notification.title)
                .setContentText(notification.description)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}

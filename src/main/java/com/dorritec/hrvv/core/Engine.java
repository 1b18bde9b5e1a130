/*
 * Manages the single app-update download notification through a lazily created singleton.
 * notifyDownload starts it at zero progress, notifyDownloadFinished swaps in a tappable completion
 * notice, and stopServices removes it. All three use the same fixed id, so each call overwrites or
 * cancels whatever the previous one posted.
 */
package com.dorritec.hrvv.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorritec.hrvv.MainApplication;
import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.MainActivity;

/**
 * Owns the notification of the app-update download (id 1001, the id MainActivity cancels).
 */
public final class Engine {

    public static final int DOWNLOAD_NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "hrvv.download";

    private static Engine instance;

    public static synchronized Engine instance() {
        if (instance == null) {
            instance = new Engine();
        }
        return instance;
    }

    private Engine() {
    }

    /**
     * Shows the "downloading" notification and returns {NotificationManager, Notification.Builder}
     * for HttpDownload to report progress through.
     */
    public Object[] notifyDownload() {
        Context context = MainApplication.getContext();
        NotificationManager manager = manager(context);
        // setOngoing stops the user from swiping it away. A maximum of 100 with determinate mode
        // means progress updates are on a 0 to 100 scale.
        Notification.Builder builder = builder(context, manager)
                .setContentText("正在下载新版本…")
                .setOngoing(true)
                .setProgress(100, 0, false);
        manager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
        // The array is untyped: callers cast element 0 to NotificationManager and element 1 to
        // Notification.Builder, in that order.
        return new Object[] {manager, builder};
    }

    /**
     * Replaces the notification by "download complete"; tapping it opens the installer via MainActivity.
     */
    public void notifyDownloadFinished() {
        Context context = MainApplication.getContext();
        NotificationManager manager = manager(context);
        Intent intent = new Intent(context, MainActivity.class);
        // The custom action lets the receiving activity tell this launch apart from others.
        // SINGLE_TOP delivers it to an existing top instance instead of creating another.
        intent.setAction("com.dorritec.hrvv.extra.download.complete.notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With the same request code, UPDATE_CURRENT replaces an earlier pending intent rather
        // than adding one. Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, DOWNLOAD_NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = builder(context, manager)
                .setContentText("下载完成，点击安装")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The same id replaces the progress notice. This builder is fresh, so the result is not
        // ongoing and disappears when tapped.
        manager.notify(DOWNLOAD_NOTIFICATION_ID, builder.build());
    }

    public void stopServices(boolean disconnected) {
        // Removes whichever download notice is showing, whether progress or finished.
        manager(MainApplication.getContext()).cancel(DOWNLOAD_NOTIFICATION_ID);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification.Builder builder(Context context, NotificationManager manager) {
        Notification.Builder builder;
        // Notification channels exist from Android 8, and creating one with an existing id does
        // not duplicate it, so it is created on every call. Low importance keeps the download
        // notice silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.application_label), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.simple_notification_icon)
                .setContentTitle(context.getString(R.string.application_label));
    }
}

/*
 * Posts and removes notifications by integer id through the system NotificationManager, so show
 * and cancel must be given the same id to refer to one notification.
 */
package com.dorritec.hrvv.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationUtil {

    private NotificationUtil() {

    }

    @SuppressWarnings("deprecation")
    public static void show(Context context, Notification notification, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Showing with an id that is already displayed updates that notification instead of adding
        // another.
        manager.notify(id, notification);
    }

    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

}

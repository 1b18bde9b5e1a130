// Stand-in for the Baidu Push SDK's PushManager: records that push work was started and which notification builders were set.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

    private static String apiKey;
    private static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

    /**
     * Keeps the key only; the SDK binds its push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
    }

    public static boolean isPushEnabled(Context context) {
        return apiKey != null;
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    public static CustomPushNotificationBuilder getNotificationBuilder(int id) {
        return builders.get(id);
    }
}

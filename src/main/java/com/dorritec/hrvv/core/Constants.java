package com.dorritec.hrvv.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Constants {

    private Constants() {
    }

    /** The channel name sent at login; also the preference key under which the channel is kept. */
    public static final String APP_CHANNEL = "Android";

    /**
     * This is the preference key under which the GeTui client id is stored, not an id itself.
     */
    public static final String GETUI_CLIENT_ID = "hrvv.prefs.getui.client.id";

    public static final String HRVV_VERSION_STRING = "1.3.0";

    /** Baidu push ids; "0" while the app is not bound to Baidu push. */
    public static String BAIDU_CHANNEL_ID = "0";
    /**
     * These are mutable statics shared by the whole process.
     */
    public static String BAIDU_USER_ID = "0";

    public static final class ComplexConstants {

        private ComplexConstants() {
        }

        /** Display name of each feed item category. */
        public static final Map<String, String> COMPLEX_MAP;

        static {
            Map<String, String> map = new HashMap<String, String>();
            map.put("activity", "活动");
            map.put("notice", "通知");
            map.put("news", "新闻");
            map.put("policy", "政策");
            map.put("manual", "手册");
            map.put("learnTask", "学习任务");
            // The map is unmodifiable so callers cannot alter it. An unknown category gives null
            // from get().
            COMPLEX_MAP = Collections.unmodifiableMap(map);
        }
    }
}

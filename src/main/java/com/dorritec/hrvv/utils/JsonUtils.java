package com.dorritec.hrvv.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON binding by field name (Gson); null fields are left out of the output.
 */
public final class JsonUtils {

    private static final String TAG = "JsonUtils";

    /**
     * Gson instances are thread-safe, so one shared instance serves every caller.
     */
    private static final Gson gson = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * Returns null for null, empty or unparseable text.
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            Logger.e(TAG, "Error to parse " + clazz.getSimpleName() + ": " + json, e);
            return null;
        }
    }
}

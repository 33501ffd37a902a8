package com.briredor.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe readers over org.json: a missing key or a JSON null gives null, 0 or false instead of
 * an exception.
 */
public class JsonHelper {

    public static String parseString(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key, null);
    }

    public static int parseInt(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return 0;
        }
        Object value = obj.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return obj.optInt(key, 0);
    }

    public static long parseLong(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return 0;
        }
        return obj.optLong(key, 0);
    }

    public static double parseDouble(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return 0;
        }
        return obj.optDouble(key, 0);
    }

    public static boolean parseBoolean(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return false;
        }
        Object value = obj.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return obj.optBoolean(key, false);
    }

    public static JSONArray parseArray(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return null;
        }
        return obj.optJSONArray(key);
    }

    public static JSONObject parseObject(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return null;
        }
        return obj.optJSONObject(key);
    }

    /**
     * The value as text whatever its JSON type (an object or array gives its JSON); null when
     * missing.
     */
    public static String getString(JSONObject obj, String key) {
        return parseString(obj, key);
    }

    public static int getInt(JSONObject obj, String key) {
        return parseInt(obj, key);
    }
}

/*
 * Reads typed values from JSON given either as a JSONObject or as raw text. The text overloads
 * parse through toJSONObject and then use the same null and empty-key checks as the object
 * overloads. Each path returns the caller's default instead of throwing.
 */
package com.belrovia.media.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 取值: 输入为 null、不是 JSON 或没有这个键时返回默认值
 */
public class JSONUtils {

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            // org.json coerces numeric strings and doubles here, so "7" gives 7; a non-numeric
            // value throws, and the default is returned.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(String jsonData, String key, int defaultValue) {
        return getInt(toJSONObject(jsonData), key, defaultValue);
    }

    /**
     * 值是对象时返回它的 JSON 文本
     */
    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        if (jsonObject == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(String jsonData, String key, String defaultValue) {
        return getString(toJSONObject(jsonData), key, defaultValue);
    }

    public static JSONObject getJSONObject(String jsonData, String key, JSONObject defaultValue) {
        JSONObject jsonObject = toJSONObject(jsonData);
        if (jsonObject == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /**
     * @return 解析失败时为 null
     */
    private static JSONObject toJSONObject(String jsonData) {
        // Empty text returns null before parsing, and the callers treat that the same as
        // unparsable text.
        if (StringUtils.isEmpty(jsonData)) {
            return null;
        }
        try {
            return new JSONObject(jsonData);
        } catch (JSONException e) {
            return null;
        }
    }
}

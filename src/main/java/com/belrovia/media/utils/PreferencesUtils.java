/*
 * Thin static wrappers over one private SharedPreferences file. Every call reopens it by name, so
 * any part of the app that calls these reads and writes the same values.
 */
package com.belrovia.media.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局共用一个 SharedPreferences 文件
 */
public class PreferencesUtils {

    /**
     * Name of the file on disk; values saved under an earlier name are not read after a change.
     */
    public static final String PREFERENCE_NAME = "xg_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // passed back; it blocks the calling thread until done.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * @return 没有这个键时返回 null
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * @return 没有这个键时返回 false
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }
}

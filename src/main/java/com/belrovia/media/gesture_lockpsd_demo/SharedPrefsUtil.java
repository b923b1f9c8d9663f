/*
 * Stores, reads and removes single values in the private preferences file share_data, picking the
 * typed SharedPreferences call from the runtime class of the value or default. Every write goes
 * through ApplyCompat, which looks up Editor.apply once by reflection and otherwise falls back to
 * commit.
 */
package com.belrovia.media.gesture_lockpsd_demo;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsUtil {

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * String, Integer, Boolean, Float and Long go to their typed putters, and any other object is
     * saved as its toString text, so a Double 1.5 can only be read back as the String "1.5"; a
     * null value reaches toString and throws NullPointerException.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String)object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer)object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean)object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float)object);
        } else if (object instanceof Long) {
            editor.putLong(key,(Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * The default picks the typed getter, so callers must pass a default of the stored type; a
     * null default, or one of any other class, returns null without reading.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String)defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer)defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key,(Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key,(Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key,(Long) defaultValue);
        } else {
            return null;
        }
    }

    private static class ApplyCompat {

        /**
         * Resolved once, when ApplyCompat is first used; null means Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * apply writes to disk asynchronously, while commit blocks until written; commit runs when
         * apply is absent or when invoking it throws.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (null != applyMethod) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                // fall back to commit below
            }
            editor.commit();
        }
    }
}

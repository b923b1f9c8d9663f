// Stand-in for Umeng's MobclickAgent (usage statistics): logs each page, session and event it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each method here only writes a log line, while Umeng's agent records the statistics and sends
 * them to its server.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onPageStart(String pageName) {
        Log.i(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "onPageEnd " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent " + eventId + " " + map);
    }
}

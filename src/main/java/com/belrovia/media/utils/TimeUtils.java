/*
 * Time helpers: a click debounce backed by one shared static timestamp, a same-day test by
 * formatted strings, and two update checks that read the check URL from resources and pass it to
 * UpdateCheckerUtils.
 */
package com.belrovia.media.utils;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import tv.danmaku.ijk.media.demo.R;

/**
 * 时间工具
 */
public class TimeUtils {

    /** 两次点击的最短间隔 (毫秒) */
    private static final long CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /**
     * 距上次点击不到 800 毫秒时为 true (防止重复点击)
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A negative gap (clock moved back) is not a double click, and only accepted clicks update
        // lastClickTime; e.g. clicks at 0, 500 and 900 ms return false, true, false.
        if (time - lastClickTime >= 0 && time - lastClickTime < CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 两个毫秒时间按 pattern (如 "yyyy-MM-dd") 格式化后相同时为 true
     */
    public static boolean CheckIsSameDay(long time1, long time2, String pattern) {
        // SimpleDateFormat uses the default time zone, so days are compared on the local calendar.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(time1)).equals(format.format(new Date(time2)));
    }

    /**
     * 检查更新, 有新版本时弹出对话框
     */
    public static void CheckUpdateTask(Activity activity) {
        UpdateCheckerUtils.checkForDialog(activity, activity.getString(R.string.check_version_url));
    }

    /**
     * 检查更新, 有新版本时直接下载
     */
    public static void CheckUpdateTask2(Activity activity) {
        UpdateCheckerUtils.checkForDialog2(activity, activity.getString(R.string.check_version_url));
    }
}

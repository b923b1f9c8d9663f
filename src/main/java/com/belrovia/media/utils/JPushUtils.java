/*
 * Static helpers that share no state: one reads the app's version name from the package manager,
 * one tests strings for blankness, and one compares dotted version strings segment by segment.
 */
package com.belrovia.media.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号与字符串工具
 */
public class JPushUtils {

    /**
     * 应用的 versionName, 取不到时为 ""
     */
    public static String GetVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * null、"" 或只有空白时为 true
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 按 "." 分段逐段比较数字: version1 新时 >0, 相同为 0, 旧时 <0 (如 "1.10" 比 "1.9" 新);
     * 某段不是数字时抛出 NumberFormatException
     */
    public static int compareVersion(String version1, String version2) {
        // split takes a regex, so the dot must be escaped; a bare "." would match every character
        // and leave no segments.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            // A missing segment counts as 0, so "2.0.0" equals "2", and "1.2.1" against "1.2"
            // compares 1 with 0 in the third segment and returns 1.
            int v1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int v2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (v1 != v2) {
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }
}

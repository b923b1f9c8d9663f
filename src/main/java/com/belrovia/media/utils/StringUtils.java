/*
 * Small string helpers: an emptiness test and extraction of the last path segment of a URL.
 */
package com.belrovia.media.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * @return null 或 "" 时为 true
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 取地址最后一段路径名 (去掉参数), 如 http://a.com/b/c.mp4?x=1 得 c.mp4
     */
    public static String getNameByURL(String url) {
        if (isEmpty(url)) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        while (end > 0 && url.charAt(end - 1) == '/') {
            end--;
        }
        return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
    }
}

/*
 * Checks strings against two precompiled patterns; each check returns false for null and otherwise
 * requires the whole string to match.
 */
package com.belrovia.media.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexValidateUtils {

    /** 网址: 可以没有 http:// 等前缀, 主机是域名或 IP, 可带端口和路径 */
    private static final Pattern URL = Pattern.compile(
            "^((https?|ftp)://)?"
                    + "(([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}|(\\d{1,3}\\.){3}\\d{1,3})"
                    + "(:\\d{1,5})?([/?#]\\S*)?$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 是网址时为 true, 如 www.example.org/a 、192.168.1.1:8080
     */
    public static boolean checkUrl(String url) {
        return url != null && URL.matcher(url).matches();
    }

    /**
     * 是邮箱地址时为 true
     */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}

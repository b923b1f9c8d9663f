/*
 * Scans the text once, turning each backslash-u escape with four hex digits into one char and
 * copying everything else.
 */
package com.belrovia.media.utils;

/**
 * 把 unicode 转义 (反斜杠 u 加四位十六进制) 变回字符
 */
public class UnicodeToChinese {

    /**
     * 转义变成对应的字符, 其它文字不变
     */
    public static String decode(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // i + 5 < length makes sure all six characters exist before isHex reads them; a short
            // or non-hex escape is copied unchanged.
            if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u' && isHex(str, i + 2)) {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String str, int start) {
        for (int i = start; i < start + 4; i++) {
            if (Character.digit(str.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}

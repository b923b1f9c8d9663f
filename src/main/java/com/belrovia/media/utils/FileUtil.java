/*
 * Formats a byte count as text in B, KB, MB or GB with two decimals.
 */
package com.belrovia.media.utils;

import java.util.Locale;

/**
 * 文件大小显示
 */
public class FileUtil {

    /**
     * 字节数转成 B/KB/MB/GB, 如 1536 得 "1.50KB"
     */
    public static String getSize(long size) {
        // Each unit applies below the next power of 1024: 5,242,880 gives "5.00MB". Negative sizes
        // fall into this first branch.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            // Locale.US keeps a dot as the decimal separator whatever the device language.
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }
}

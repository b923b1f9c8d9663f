/*
 * Builds paths under a fixed folder at the external storage root without touching the file system;
 * the file-name helper delegates to StringUtils.
 */
package com.belrovia.media.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡上应用的保存目录
 */
public class SDCardUtils {

    /** 保存目录, 在存储卡根目录下 */
    public static final String SAVE_FOLDER = "BelroviaMedia";

    /**
     * 保存目录下的路径 (不创建文件), 如 getSavePath("playerad") 得 /sdcard/BelroviaMedia/playerad
     */
    public static String getSavePath(String relative) {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + SAVE_FOLDER
                + File.separator + relative;
    }

    /**
     * 地址的文件名 (最后一段路径)
     */
    public static String getFileName(String url) {
        return StringUtils.getNameByURL(url);
    }
}

/*
 * Finds files in the download subfolder of the save folder and hands an apk path to the system
 * installer through a view intent.
 */
package com.belrovia.media.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 下载文件的位置与安装包的安装
 */
public class SystemTool {

    /**
     * 下载目录中的文件
     */
    public static File getFile(String fileName) {
        File dir = new File(SDCardUtils.getSavePath("download"));
        // mkdirs creates any missing folders; its result is not checked before the File is
        // returned.
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * 打开系统安装界面安装apk
     */
    public static void installAPK(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

/*
 * Reports external storage sizes by multiplying StatFs block counts by the block size.
 */
package com.belrovia.media.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 存储卡容量 (字节)
 */
public class SDUtils {

    /**
     * 存储卡总容量
     */
    public static long getSDTotalSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Long arithmetic handles large cards, e.g. 7,000,000 blocks of 4096 bytes gives
        // 28,672,000,000 bytes.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * 存储卡可用容量
     */
    public static long getSDFreeSize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}

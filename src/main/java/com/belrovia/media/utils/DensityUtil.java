/*
 * Reads screen metrics and configuration from the given context's resources.
 */
package com.belrovia.media.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {

    /**
     * 屏幕宽度 (px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds positive results to the nearest pixel: 11dp
        // at density 1.5 gives 16.5 + 0.5, which is 17px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 大屏 (large 及以上) 视为平板
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so both large and xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

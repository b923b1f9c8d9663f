package com.belrovia.media.utils;

import android.content.Context;

/**
 * 项目自己的图片加载器 (不是 Universal Image Loader): 持有应用 Context 和内存缓存
 */
public class ImageLoader {

    private final Context context;
    private final MemoryCache memoryCache = new MemoryCache();

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}

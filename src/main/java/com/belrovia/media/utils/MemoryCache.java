package com.belrovia.media.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片的内存缓存: 最多占用可用内存的 1/8, 超出时先丢最久未用的
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }
}

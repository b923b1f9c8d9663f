/*
 * Declares loading a bitmap by URL with the result sent to a Handler, and cache upkeep calls.
 */
package com.belrovia.media.utils.cache;

import android.os.Handler;

public interface ILruCacheWrapper {

    void getBitmapFromCache(String url, Handler handler, int what, int inSampleSize);

    long getCacheSize();

    void record();

    void clearCache();

    void closeCache();
}

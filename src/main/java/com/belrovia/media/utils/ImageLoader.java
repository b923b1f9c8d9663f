package com.belrovia.media.utils;

import android.content.Context;

/**
 * 项目自己的图片加载器 (不是 Universal Image Loader); 调用者只创建它
 */
public class ImageLoader {

    public ImageLoader(Context context) {
    }
}

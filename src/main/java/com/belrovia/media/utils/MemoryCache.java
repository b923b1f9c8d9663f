package com.belrovia.media.utils;

/**
 * 图片的内存缓存; 调用者只创建它
 */
public class MemoryCache {
}

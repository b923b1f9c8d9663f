package com.belrovia.media.utils;

/**
 * 广播 action
 */
public class Cache {

    /** 正在下载列表刷新, extra "type" (int) */
    public static final String broad_offLine = "com.belrovia.media.broad_offLine";
    /** 播放记录刷新 */
    public static final String broad_history = "com.belrovia.media.broad_history";
    /** 已下载列表刷新 */
    public static final String broad_alreadyDown = "com.belrovia.media.broad_alreadyDown";
    /** 切换标签时清除浏览器输入 */
    public static final String clear_text = "com.belrovia.media.clear_text";
}

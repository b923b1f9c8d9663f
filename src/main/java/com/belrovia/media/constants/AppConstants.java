/*
 * Holds the app's shared constants: analytics event ids, preference keys, database names,
 * notification and download ids, and server addresses. Other classes use them by name, so a value
 * can change in one place. Event ids are passed to the analytics library as they stand;
 * UrlHistoryActivity, for example, logs EVENT_CLEAR_HISTORY. Database names are passed to
 * DatabaseHelper and CacheDao. If the text of a database name or a preference key changes, the app
 * looks for a different database or entry than the one already saved.
 */
package com.belrovia.media.constants;

/**
 * 全局常量: 统计事件名、偏好设置键、数据库名、服务器地址
 */
public class AppConstants {

    // 服务器地址
    public static final String API_BASE_URL = "http://m.videoapp.example/";
    /**
     * Channel item pictures (pic1) are resolved against IMAGE_BASE_URL.
     */
    public static final String IMAGE_BASE_URL = "http://m.videoapp.example/images/";
    public static final String SEARCH_URL = "http://m.baidu.com/s?word=";
    /**
     * SEARCH_URL and SEARCH_URL_PREFIX hold the same text; a query word is appended after the
     * trailing "word=".
     */
    public static final String SEARCH_URL_PREFIX = "http://m.baidu.com/s?word=";

    // 数据库名
    public static final String DB_HISTORY = "browser_history.db";
    public static final String DB_COLLECTIONS = "browser_collections.db";
    public static final String DB_NAME = "played_videos.db";

    // 通知/下载 id
    public static final int UPDATE_ID = 1000;
    /**
     * DownloadService passes UPDATE_ID to UpdateCheckerUtils.NewDownLoad for the app-update
     * download; AD_APK_ID has a different value.
     */
    public static final int AD_APK_ID = 1001;

    // 偏好设置键
    public static final String PREF_LAUNCH_STATE = "launch_state";
    /**
     * These keys name stored preference values; changing the text reads a different entry than the
     * one already saved.
     */
    public static final String PREF_VERSION_KEY = "app_version";
    public static final String PREF_VIEW_MODE = "browser_view_mode";

    // 首页标签
    public static final String EVENT_DOWNLOAD = "tab_download";
    public static final String EVENT_BROWSER = "tab_browser";
    public static final String EVENT_RESOURCE = "tab_resource";

    // 添加下载地址
    public static final String EVENT_ADD_URL = "add_url";
    public static final String EVENT_ADD_URL_SUBMIT = "add_url_submit";

    // 下载管理
    public static final String EVENT_DOWNLOADING = "downloading";
    public static final String EVENT_DOWNLOADED = "downloaded";
    public static final String EVENT_PLAY_RECORD = "play_record";

    // 正在下载
    public static final String EVENT_OFFLINE = "offline";
    public static final String OFFLINE_PAUSE = "offline_pause";
    public static final String OFFLINE_START = "offline_start";
    public static final String OFFLINE_DELETE = "offline_delete";
    public static final String OFFLINE_PLAY = "offline_play";

    // 已下载
    public static final String CACHE_EVENT = "cache";
    public static final String CACHE_DELETE = "cache_delete";
    public static final String CACHE_PLAY = "cache_play";

    // 播放记录
    public static final String HISTORY_EVENT = "play_history";
    public static final String HISTORY_DELETE = "play_history_delete";
    public static final String HISTORY_PLAY = "play_history_play";

    // 浏览器
    public static final String EVENT_ID_BROWSER = "browser";
    public static final String EVENT_SEARCH = "browser_search";
    public static final String EVENT_COLLECTIONS = "browser_collections";
    public static final String EVENT_HISTORY = "browser_history";
    public static final String EVENT_FORWARD = "browser_forward";
    public static final String EVENT_BACK = "browser_back";
    public static final String EVENT_EXIT = "browser_exit";
    public static final String EVENT_PULL_REFRESH = "browser_pull_refresh";
    public static final String EVENT_PARAM = "param";
    /**
     * UrlHistoryActivity logs EVENT_CLEAR_HISTORY when the user confirms clearing the browsing
     * history.
     */
    public static final String EVENT_CLEAR_HISTORY = "clear_history";

    // 本地视频
    public static final String EVENT_LOCAL_VIDEO = "local_video";
    public static final String LABEL_LOCAL_REFRESH = "local_refresh";
    public static final String EVENT_LOCAL_SORT = "local_sort";
    public static final String LOCAL_SORT_BY_TIME = "sort_by_time";
    public static final String LOCAL_SORT_BY_SIZE = "sort_by_size";

    // 资源/设置
    public static final String SETTINGS_EVENT = "settings";
    public static final String ABOUT_US = "about_us";
    public static final String CHECK_VERSION = "check_version";
    public static final String REINITIALIZATION = "reinitialization";
    public static final String EVENT_SETTING = "setting";
    public static final String SETTING_ABOUT_US = "setting_about_us";
    public static final String SETTING_CHECK_VERSION = "setting_check_version";
    public static final String SETTING_FEEDBACK = "setting_feedback";
    public static final String SETTING_REINIT = "setting_reinit";
    public static final String SETTING_DATA_FLOW_CONFIRM = "setting_data_flow_confirm";
    public static final String SETTING_DATA_FLOW_CANCEL = "setting_data_flow_cancel";
    public static final String SETTING_LOCK_CONFIRM = "setting_lock_confirm";
    public static final String SETTING_LOCK_CANCEL = "setting_lock_cancel";
}

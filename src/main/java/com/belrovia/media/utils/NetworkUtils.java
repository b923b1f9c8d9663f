/*
 * Asks the ConnectivityManager for the active network. Both public checks go through
 * getActiveNetworkInfo and treat a missing service or no active network as offline.
 */
package com.belrovia.media.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so the check makes callers get false instead of a
        // crash.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 有可用的网络连接
     */
    public static boolean networkStatusOK(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接是 WIFI
     */
    public static boolean isWIFIConn(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

/*
 * Started with a package URL, this service hands the URL to UpdateCheckerUtils.NewDownLoad under
 * UPDATE_ID and then stops itself.
 */
package com.belrovia.media.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.utils.UpdateCheckerUtils;

import tv.danmaku.ijk.media.demo.R;

/**
 * 下载新版本安装包并安装，安装包地址在 apk_download_url 中传入
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra key is a string resource, so the sender must look up the same resource to
        // build the key.
        String url = intent.getStringExtra(getString(R.string.apk_download_url));
        // 与更新对话框相同：通知栏显示进度，后台下载，完成后安装
        UpdateCheckerUtils.NewDownLoad(url, AppConstants.UPDATE_ID);
        // stopSelf(startId) stops the service only if no newer start request has come in since.
        stopSelf(startId);
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Base for download listeners. DownloadManager calls onNext on the main thread, and subclasses
 * supply onComplete.
 */
package com.belrovia.media.services;

import android.content.Intent;

import com.belrovia.media.application.XGApplication;
import com.belrovia.media.utils.DownloadInfo;

/**
 * 下载回调：保存最新的下载信息并广播进度，完成时回调onComplete
 */
public abstract class DownloadObserver {
    /**
     * DownloadManager passes the same DownloadInfo object on every call and keeps updating it from
     * its download thread.
     */
    protected DownloadInfo downloadInfo;

    public void onNext(DownloadInfo info) {
        downloadInfo = info;
        // Receivers must register for exactly this action string.
        Intent intent = new Intent("UPADTE_PROGRESS");
        // DownloadInfo is Serializable, which lets it be put into the intent as an extra.
        intent.putExtra("info", info);
        XGApplication.instance.sendBroadcast(intent);
    }

    public abstract void onComplete();
}

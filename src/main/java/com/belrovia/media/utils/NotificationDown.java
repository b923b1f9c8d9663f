/*
 * Shows and updates one ongoing download notification. showNotification must run first: it stores
 * the id and creates the builder that updateProgress reuses, so each update replaces the same
 * notification instead of posting a new one.
 */
package com.belrovia.media.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import tv.danmaku.ijk.media.demo.R;

/**
 * 下载进度通知
 */
public class NotificationDown {
    private Context context;
    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    private int id;

    public NotificationDown(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(int id) {
        this.id = id;
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.update_downloading))
                .setProgress(100, 0, false)
                .setOngoing(true);
        manager.notify(id, builder.build());
    }

    public void updateProgress(DownloadInfo info) {
        if (info.isCompelte()) {
            // On completion the bar is removed (max 0), and the notification stops being ongoing
            // so a tap dismisses it.
            builder.setContentTitle(context.getString(R.string.update_download_finished))
                    .setContentText(info.getFileName())
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true);
        } else {
            // Percent of the total, e.g. 350 of 1000 gives 35; a zero total shows 0 instead of
            // dividing by zero.
            int percent = info.getTotal() > 0 ? (int) (info.getProgress() * 100 / info.getTotal()) : 0;
            builder.setContentText(info.getFileName() + "  " + percent + "%")
                    .setProgress(100, percent, false);
        }
        manager.notify(id, builder.build());
    }
}

/*
 * A single shared instance that downloads a URL to a file on a new thread for each call. load
 * streams the body into the file named after the URL. It sends onNext through a main-looper
 * Handler once at the start and again whenever the whole percent changes, then posts onComplete
 * after the last byte is flushed.
 */
package com.belrovia.media.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belrovia.media.services.DownloadObserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载管理：在后台线程下载，进度和完成在主线程回调
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final DownloadManager INSTANCE = new DownloadManager();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final int id, final DownloadObserver observer) {
        // The Handler is bound to the main looper, so observer callbacks run on the UI thread
        // whichever thread called download.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    load(url, observer, handler);
                } catch (IOException e) {
                    // On an IOException the error is only logged, and the observer gets no
                    // onComplete.
                    Log.e(TAG, "下载失败: " + url, e);
                }
            }
        }).start();
    }

    private void load(String url, final DownloadObserver observer, Handler handler) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = conn.getInputStream();
            final DownloadInfo info = new DownloadInfo(SDCardUtils.getFileName(url));
            // getContentLength returns an int, which is -1 when the length is unknown or too large
            // for an int.
            info.setTotal(conn.getContentLength());
            out = new FileOutputStream(SystemTool.getFile(info.getFileName()));
            // The first callback carries progress 0, before any bytes are read.
            postNext(handler, observer, info);
            byte[] buffer = new byte[8192];
            int len;
            long percent = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                info.setProgress(info.getProgress() + len);
                // 进度每变化1%回调一次
                if (info.getTotal() > 0 && info.getProgress() * 100 / info.getTotal() != percent) {
                    percent = info.getProgress() * 100 / info.getTotal();
                    postNext(handler, observer, info);
                }
            }
            out.flush();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onComplete();
                }
            });
        } finally {
            // Either stream may still be null if getInputStream or opening the file threw.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            conn.disconnect();
        }
    }

    private void postNext(Handler handler, final DownloadObserver observer, final DownloadInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onNext(info);
            }
        });
    }
}

/*
 * Progress state for one download, filled in by DownloadManager. It is Serializable so it can
 * travel in a broadcast extra.
 */
package com.belrovia.media.utils;

import java.io.Serializable;

/**
 * 下载信息：文件名、总大小、已下载大小、是否完成
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String fileName;
    /**
     * Set from the connection's content length, which is -1 when the length is unknown; then no
     * percent updates are sent.
     */
    private long total;
    /**
     * Bytes written so far; the download thread adds to it after each read.
     */
    private long progress;
    private boolean isCompelte;

    public DownloadInfo(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isCompelte() {
        return isCompelte;
    }

    public void setIsCompelte(boolean isCompelte) {
        this.isCompelte = isCompelte;
    }
}

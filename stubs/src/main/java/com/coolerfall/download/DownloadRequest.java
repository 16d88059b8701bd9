package com.coolerfall.download;

/**
 * Stand-in for HttpDownloadManager's DownloadRequest.
 */
public class DownloadRequest {

    int downloadId;
    String url;
    String destinationPath;
    DownloadListener listener;
    volatile boolean cancelled;

    public DownloadRequest setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }
}

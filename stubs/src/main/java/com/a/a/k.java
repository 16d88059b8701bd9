package com.a.a;

/**
 * Stand-in for HttpDownloadManager's DownloadRequest under the minified name the code uses.
 */
public class k {

    int downloadId;
    String url;
    String destinationPath;
    i listener;
    volatile boolean cancelled;

    /** setDownloadId. */
    public k a(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    /** setUrl. */
    public k a(String url) {
        this.url = url;
        return this;
    }

    /** setDestinationPath. */
    public k b(String destinationPath) {
        this.destinationPath = destinationPath;
        return this;
    }

    /** setDownloadListener. */
    public k a(i listener) {
        this.listener = listener;
        return this;
    }
}

package com.coolerfall.download;

/**
 * Stand-in for HttpDownloadManager's DownloadListener. Every callback comes on the main thread.
 * onRetry is never called: this stand-in does not retry.
 */
public interface DownloadListener {

    void onRetry(int downloadId);

    /** totalBytes is -1 when the server gives no length. */
    void onStart(int downloadId, long totalBytes);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    /** statusCode is the HTTP status, or -1 when the connection or the file failed. */
    void onFailure(int downloadId, int statusCode, String errMsg);
}

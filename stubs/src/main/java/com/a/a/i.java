package com.a.a;

/**
 * Stand-in for HttpDownloadManager's DownloadListener under the minified name the code uses. Every
 * callback comes on the main thread. a(id) onRetry is never called: this stand-in does not retry.
 */
public interface i {

    /** onRetry. */
    void a(int downloadId);

    /** onStart, total is -1 when the server gives no length. */
    void a(int downloadId, long totalBytes);

    /** onProgress. */
    void a(int downloadId, long bytesWritten, long totalBytes);

    /** onSuccess. */
    void a(int downloadId, String filePath);

    /** onFailure: the HTTP status, or -1 when the connection or the file failed. */
    void a(int downloadId, int statusCode, String errMsg);
}

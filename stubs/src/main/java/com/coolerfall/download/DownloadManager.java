package com.coolerfall.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for HttpDownloadManager's DownloadManager: each request is an HttpURLConnection GET
 * written to its destination path on a worker thread, and the listener hears of it on the main
 * thread. A cancelled request hears nothing more.
 */
public class DownloadManager {

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Queued and running requests; a request leaves on the main thread as its end is delivered. */
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<Integer, DownloadRequest>();

    /** Queues the request and returns its id. */
    public int add(final DownloadRequest request) {
        requests.put(request.downloadId, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.downloadId;
    }

    public void cancelAll() {
        for (DownloadRequest request : requests.values()) {
            request.cancelled = true;
        }
        requests.clear();
    }

    /** Cancels everything and stops the worker threads. */
    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    public boolean isDownloading(int downloadId) {
        return requests.containsKey(downloadId);
    }

    private void download(final DownloadRequest request) {
        File destination = new File(request.destinationPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                deliverFailure(request, status, connection.getResponseMessage());
                return;
            }
            final long total = connection.getContentLength();
            deliver(request, false, new Runnable() {
                @Override
                public void run() {
                    request.listener.onStart(request.downloadId, total);
                }
            });
            File parent = destination.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long written = 0;
            long lastReport = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    written += count;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        deliverProgress(request, written, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (request.cancelled) {
                destination.delete();
                return;
            }
            deliverProgress(request, written, total);
            deliver(request, true, new Runnable() {
                @Override
                public void run() {
                    request.listener.onSuccess(request.downloadId, request.destinationPath);
                }
            });
        } catch (IOException e) {
            destination.delete();
            deliverFailure(request, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliverProgress(final DownloadRequest request, final long written, final long total) {
        deliver(request, false, new Runnable() {
            @Override
            public void run() {
                request.listener.onProgress(request.downloadId, written, total);
            }
        });
    }

    private void deliverFailure(final DownloadRequest request, final int status, final String message) {
        deliver(request, true, new Runnable() {
            @Override
            public void run() {
                request.listener.onFailure(request.downloadId, status, message);
            }
        });
    }

    /** Runs the callback on the main thread unless the request was cancelled; a last one ends it. */
    private void deliver(final DownloadRequest request, final boolean last, final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (request.cancelled) {
                    return;
                }
                if (last) {
                    requests.remove(request.downloadId);
                }
                if (request.listener != null) {
                    callback.run();
                }
            }
        });
    }
}

package com.rentevio.whiteboard;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.avast.android.dialogs.a.c;
import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;

import java.io.File;

public final class ApkDownloadDialog extends com.avast.android.dialogs.b.a_2 implements DownloadListener {

    private Uri downloadUri;
    private DownloadManager downloader;
    private int downloadId;
    private ProgressBar progressBar;
    private File pendingFile;

    private void installApk(File file) {
        // install apk
        try {
            Context context = App.getInstance();
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static UriDialogBuilder newInstance(Context context, android.support.v4.b.ad fm) {
        return new UriDialogBuilder(context, fm, ApkDownloadDialog.class);
    }

    @Override
    protected c a(c builder) {
        builder = super.a(builder);

        Bundle args = i();
        if (args != null) {
            downloadUri = args.getParcelable("uri");
        }
        if (downloadUri != null) {
            LayoutInflater inflater = l().getLayoutInflater();
            View taskView = inflater.inflate(R.layout.dialog_task, null);
            progressBar = (ProgressBar) taskView.findViewById(R.id.progress);

            builder.a(R.string.downloading);
            builder.a(taskView);
            builder.a(android.R.string.cancel, new ViewClickForwarder(this));

            File destFile = new File(App.getStorageDir(), downloadUri.getLastPathSegment());
            DownloadRequest request = new DownloadRequest()
                    .setDownloadId(downloadId = downloadUri.hashCode())
                    .setUrl(downloadUri.toString())
                    .setDestinationPath(destFile.getAbsolutePath())
                    .setDownloadListener(this);
            downloader = new DownloadManager();
            downloader.add(request);
        }

        return builder;
    }

    @Override
    public void onRetry(int id) {

    }

    @Override
    public void onStart(int id, long contentLength) {

    }

    @Override
    public void onProgress(int id, long current, long total) {
        if (isReady()) {
            progressBar.setProgress((int) (current * 100 / total));
        }
    }

    @Override
    public void onSuccess(int id, String filePath) {
        File file = new File(filePath);
        if (isReady()) {
            installApk(file);
            a();
        } else {
            pendingFile = file;
        }
    }

    @Override
    public void onFailure(int id, int errorCode, String errorMsg) {
        if (isReady()) {
            a();
        }
    }

    protected boolean isReady() {
        return r() && q();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        Dialog dialog = super.c(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void g() {
        super.g();
        if (downloader != null) {
            downloader.cancelAll();
            downloader.release();
            downloader = null;
        }
    }

    @Override
    public void v() {
        super.v();
        if (pendingFile != null) {
            installApk(pendingFile);
            a();
            pendingFile = null;
        } else if (downloader != null && !downloader.isDownloading(downloadId)) {
            a();
        }
    }
}

package com.rentevio.whiteboard;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;

import java.io.File;

public final class ApkDownloadDialog extends SimpleDialogFragment implements DownloadListener {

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

    public static UriDialogBuilder newInstance(Context context, FragmentManager fm) {
        return new UriDialogBuilder(context, fm, ApkDownloadDialog.class);
    }

    @Override
    protected Builder build(Builder builder) {
        builder = super.build(builder);

        Bundle args = getArguments();
        if (args != null) {
            downloadUri = args.getParcelable("uri");
        }
        if (downloadUri != null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View taskView = inflater.inflate(R.layout.dialog_task, null);
            progressBar = (ProgressBar) taskView.findViewById(R.id.progress);

            builder.setTitle(R.string.downloading);
            builder.setView(taskView);
            builder.setNegativeButton(android.R.string.cancel, new ViewClickForwarder(this));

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
            dismiss();
        } else {
            pendingFile = file;
        }
    }

    @Override
    public void onFailure(int id, int errorCode, String errorMsg) {
        if (isReady()) {
            dismiss();
        }
    }

    protected boolean isReady() {
        return isAdded() && isResumed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloader != null) {
            downloader.cancelAll();
            downloader.release();
            downloader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingFile != null) {
            installApk(pendingFile);
            dismiss();
            pendingFile = null;
        } else if (downloader != null && !downloader.isDownloading(downloadId)) {
            dismiss();
        }
    }
}

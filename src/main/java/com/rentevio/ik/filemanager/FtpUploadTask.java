/*
 * Uploads a list of FileEntry items to one FTP target, sending directories as trees, and reports
 * progress as a percentage of their total local size. execute() runs on the worker thread,
 * progress comes from the transferred() callbacks that FtpTask passes to ftp4j, and cancellation
 * is checked between entries.
 */
package com.rentevio.ik.filemanager;

import com.c.device.Logger;

import android.net.Uri;

import java.io.File;
import java.util.List;

public final class FtpUploadTask extends FtpTask {

    private List files;
    private Uri target;
    private boolean overwrite;

    private long totalBytes;
    private long bytesDone;

    public FtpUploadTask(List files, Uri target, boolean overwrite) {
        this.files = files;
        this.target = target;
        this.overwrite = overwrite;
    }

    @Override
    public void transferred(int bytesRead) {
        bytesDone += bytesRead;
        // Long arithmetic before the division keeps precision: 500 of 2000 bytes gives 25.
        int progress = (int) (bytesDone * 100L / totalBytes);
        if (getProgress() != progress) {
            setProgress(progress);
        }
    }

    @Override
    public void started() {
        // Logs only while no progress has been recorded yet, normally at the first file's start.
        if (getProgress() == 0) {
            Logger.debug("FtpUploadTask", "started");
        }
    }

    @Override
    public void completed() {
        // Each file completes separately; the log appears only once the whole batch reaches 100.
        if (getProgress() == 100) {
            Logger.debug("FtpUploadTask", "completed");
        }
    }

    @Override
    public void aborted() {
        Logger.debug("FtpUploadTask", "aborted");
    }

    @Override
    public void failed() {
        Logger.debug("FtpUploadTask", "failed");
    }

    @Override
    void execute() {
        bytesDone = 0;
        totalBytes = 0;
        for (Object obj : files) {
            FileEntry entry = (FileEntry) obj;
            totalBytes += FileOpener.getFileSize(new File(entry.uri.substring(7)));
        }
        for (Object obj : files) {
            if (isCancelled()) {
                break;
            }
            FileEntry entry = (FileEntry) obj;
            Uri uri = Uri.parse(entry.uri);
            if (entry.isDirectory) {
                uploadDir(target, new File(uri.getPath()), this);
            } else {
                uploadFile(target, new File(uri.getPath()), this);
            }
        }
    }

}

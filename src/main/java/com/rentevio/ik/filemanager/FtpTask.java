/*
 * Runs FTP transfers over ftp4j with a fresh connection for each call. Each static entry point
 * builds a client, logs in from the Uri's host, port and user info, does its work, then ends with
 * disconnect(true) on success or a quiet disconnect(false) on failure. When a task is passed in,
 * it receives the transfer callbacks and is attached under a lock as the live client for the
 * length of the transfer, so cancel() on another thread can abort it. An attach after a cancel
 * throws, and any failure marks the passed task failed. The size queries return 0 on failure.
 */
package com.rentevio.ik.filemanager;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;
import it.sauronsoftware.ftp4j.FTPListParser;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base for FTP transfer tasks. Instances serve as the transfer listener (the FTPDataTransferListener callbacks) and hold
 * the live client so cancel() can abort it from another thread.
 */
abstract class FtpTask extends Task implements FTPDataTransferListener {

    /**
     * Parses the date and time fields of the listing lines ListParser handles; ListParser applies
     * it to the first two space-separated fields.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mma", Locale.US);
    /**
     * Registered on every client by newClient(), so listings in that format can be parsed.
     */
    private static final FTPListParser listParser = new ListParser();
    /**
     * Non-null only between attach() and detach(), and read or written only while holding lock.
     */
    private FTPClient ftpClient;
    private Object lock = new Object();

    public static long getFileSize(Uri uri) {
        return getFileSize(uri, "UTF-8");
    }

    /**
     * Returns 0 when login or the size query fails, which callers can't tell apart from an empty
     * file.
     */
    public static long getFileSize(Uri uri, String encoding) {
        long bytes = 0;
        final FTPClient client = newClient(encoding);
        client.setType(FTPClient.TYPE_BINARY);
        try {
            login(client, uri);
            bytes = client.fileSize(uri.getPath());
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
        }
        return bytes;
    }

    public static FTPClient newClient(String encoding) {
        FTPClient client = new FTPClient();
        client.addListParser(listParser);
        client.setCharset(encoding);
        return client;
    }

    private void detach() {
        synchronized (lock) {
            ftpClient = null;
        }
    }

    /**
     * Checking the cancelled flag and storing the client under one lock closes the gap with
     * cancel(): either cancel() sees the client and aborts it, or this call sees the cancellation
     * and throws, and the caller's catch turns that into fail().
     */
    private void attach(FTPClient client) {
        synchronized (lock) {
            if (isCancelled()) {
                throw new RuntimeException(String.format("Task (%s) canceled!", String.valueOf(getTaskId())));
            }
            if (client == null) {
                throw new RuntimeException(String.format("Task (%s) attached!", String.valueOf(getTaskId())));
            }
            ftpClient = client;
        }
    }

    /**
     * The Uri must carry user info as "user:password", each part encoded. A missing password makes
     * info[1] throw, and missing user info makes getEncodedUserInfo() return null. Either way the
     * caller's catch handles it.
     */
    private static void login(FTPClient client, Uri ftp) throws FTPException, FTPIllegalReplyException, IOException {
        // -1 means the Uri names no port, so the standard FTP port 21 is used; a Uri with an
        // explicit port keeps that port.
        int port = ftp.getPort();
        if (port == -1) {
            port = 21;
        }
        client.connect(ftp.getHost(), port);
        String[] info = ftp.getEncodedUserInfo().split(":");
        client.login(Uri.decode(info[0]), Uri.decode(info[1]));
    }

    /**
     * Mirrors a remote directory into parentDir depth-first, creating parentDir if needed; a
     * failed file download deletes that partial local file and rethrows, which ends the whole
     * tree.
     */
    private static void downloadTree(FTPClient client, Uri ftp, File parentDir, FtpTask callback) throws FTPAbortedException, FTPDataTransferException, FTPException, FTPIllegalReplyException, FTPListParseException, IOException {
        client.changeDirectory(ftp.getPath());
        // The listing is fetched once before the loop, so directory changes made by recursive
        // calls don't disturb the iteration.
        FTPFile[] entries = client.list();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        for (FTPFile entry : entries) {
            String filename = entry.getName();
            File localFile = resolveLocalFile(parentDir, filename);
            if (localFile == null) {
                continue;
            }
            if (entry.getType() == FTPFile.TYPE_FILE) {
                // Re-enters this directory before each download, because a recursive call for an
                // earlier subdirectory leaves the client inside that subdirectory.
                client.changeDirectory(ftp.getPath());
                try {
                    client.download(filename, localFile, callback);
                } catch (Exception e) {
                    localFile.delete();
                    throw e;
                }
            } else if (entry.getType() == FTPFile.TYPE_DIRECTORY) {
                downloadTree(client, Uri.withAppendedPath(ftp, filename), localFile, callback);
            }
        }
    }

    /**
     * Returns the local target only if its canonical path stays inside parentDir: with parentDir
     * /data/dl, the name "../x" resolves to /data/x and is skipped. The separator is appended to
     * the base so that /data/dlx does not count as inside /data/dl.
     */
    private static File resolveLocalFile(File parentDir, String filename) throws IOException {
        if (filename == null) {
            return null;
        }
        File file = new File(parentDir, filename);
        String base = parentDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base) ? file : null;
    }

    public static void downloadFile(Uri ftp, File localFile, FtpTask callback) {
        downloadFile(ftp, "UTF-8", localFile, callback);
    }

    /**
     * On failure the local file is deleted and the callback task, if any, is marked failed.
     */
    public static void downloadFile(Uri ftp, String encoding, File localFile, FtpTask callback) {
        final FTPClient client = newClient(encoding);
        client.setType(FTPClient.TYPE_BINARY);
        try {
            login(client, ftp);
            if (callback != null) {
                // Attached before the transfer starts, so cancel() can abort it mid-download.
                callback.attach(client);
                client.download(ftp.getPath(), localFile, callback);
                callback.detach();
            } else {
                client.download(ftp.getPath(), localFile);
            }
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
            if (callback != null) {
                callback.fail();
            }
            localFile.delete();
        }
    }

    /**
     * Looks only in the current remote directory and matches directory entries by exact name, so a
     * plain file with that name yields false.
     */
    private static boolean containsDir(FTPClient client, String dirName) throws FTPAbortedException, FTPDataTransferException, FTPException, FTPIllegalReplyException, FTPListParseException, IOException {
        for (FTPFile entry : client.list()) {
            if (entry.getType() == FTPFile.TYPE_DIRECTORY) {
                if (dirName.equals(entry.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums file sizes under a remote directory recursively; e.g. files of 10 and 20 bytes plus a
     * subdirectory holding 5 bytes give 35. Each call changes into its own path, but the parent's
     * listing was already fetched, so that change doesn't affect the parent's loop.
     */
    private static long calcSize(FTPClient client, Uri ftp) throws FTPAbortedException, FTPDataTransferException, FTPException, FTPIllegalReplyException, FTPListParseException, IOException {
        long size = 0;
        client.changeDirectory(ftp.getPath());
        for (FTPFile entry : client.list()) {
            if (entry.getType() == FTPFile.TYPE_FILE) {
                size += entry.getSize();
            } else if (entry.getType() == FTPFile.TYPE_DIRECTORY) {
                Uri child = Uri.withAppendedPath(ftp, entry.getName());
                size += calcSize(client, child);
            }
        }
        return size;
    }

    public static long getTotalSize(Uri ftp) {
        return getTotalSize(ftp, "UTF-8");
    }

    /**
     * Returns 0 on any failure, as getFileSize() does.
     */
    public static long getTotalSize(Uri ftp, String encoding) {
        long totalSize = 0;
        final FTPClient client = newClient(encoding);
        client.setType(FTPClient.TYPE_BINARY);
        try {
            login(client, ftp);
            totalSize = calcSize(client, ftp);
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
        }
        return totalSize;
    }

    /**
     * Success path; if disconnect(true) throws, the caller's catch still runs rollback().
     */
    private static void commit(FTPClient client) throws FTPException, FTPIllegalReplyException, IOException {
        client.disconnect(true);
    }

    /**
     * Creates localFile's directory under ftp's path if it is missing, uploads its files into it,
     * and recurses into subdirectories with ftp extended by that directory's name. Before each
     * upload it re-enters ftp's path and then localFile's name, because recursion leaves the
     * client deeper in the tree.
     */
    private static void uploadTree(FTPClient client, Uri ftp, File localFile, FtpTask callback) throws FTPAbortedException, FTPDataTransferException, FTPException, FTPIllegalReplyException, FTPListParseException, IOException {
        client.changeDirectory(ftp.getPath());
        if (!containsDir(client, localFile.getName())) {
            client.createDirectory(localFile.getName());
        }
        client.changeDirectory(localFile.getName());
        // list() returns null for an unreadable directory or a non-directory; then nothing is
        // uploaded beyond the created remote directory.
        String[] filenames = localFile.list();
        if (filenames != null) {
            for (String filename : filenames) {
                File child = new File(localFile, filename);
                if (child.isDirectory()) {
                    uploadTree(client, Uri.withAppendedPath(ftp, localFile.getName()), child, callback);
                } else if (child.isFile()) {
                    client.changeDirectory(ftp.getPath());
                    client.changeDirectory(localFile.getName());
                    client.upload(child, callback);
                }
            }
        }
    }

    public static void downloadDir(Uri ftp, File localDir, FtpTask callback) {
        downloadDir(ftp, "UTF-8", localDir, callback);
    }

    public static void downloadDir(Uri ftp, String encoding, File localDir, FtpTask callback) {
        final FTPClient client = newClient(encoding);
        client.setType(FTPClient.TYPE_BINARY);
        try {
            login(client, ftp);
            if (callback != null) {
                callback.attach(client);
                downloadTree(client, ftp, localDir, callback);
                callback.detach();
            } else {
                downloadTree(client, ftp, localDir, null);
            }
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
            if (callback != null) {
                callback.fail();
            }
        }
    }

    /**
     * Failure path: disconnect(false) closes the connection and any error is dropped, since the
     * caller is already handling one.
     */
    private static void rollback(FTPClient client) {
        try {
            client.disconnect(false);
        } catch (Exception ignored) {
        }
    }

    public static void uploadFile(Uri ftp, File localFile, FtpTask callback) {
        uploadFile(ftp, "UTF-8", localFile, callback);
    }

    public static void uploadFile(Uri ftp, String encoding, File localFile, FtpTask callback) {
        final FTPClient client = newClient(encoding);
        client.setType(FTPClient.TYPE_BINARY);
        try {
            login(client, ftp);
            // Walks the target path one segment at a time from the login directory, creating
            // missing directories; e.g. the path /a/b checks for and creates a, enters it, then
            // does the same for b. The file is then uploaded into the last one.
            for (String seg : ftp.getPathSegments()) {
                if (!containsDir(client, seg)) {
                    client.createDirectory(seg);
                }
                client.changeDirectory(seg);
            }
            if (callback != null) {
                callback.attach(client);
                client.upload(localFile, callback);
                callback.detach();
            } else {
                client.upload(localFile);
            }
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
            if (callback != null) {
                callback.fail();
            }
        }
    }

    public static void uploadDir(Uri ftp, File localDir, FtpTask callback) {
        uploadDir(ftp, "UTF-8", localDir, callback);
    }

    public static void uploadDir(Uri ftp, String encoding, File localDir, FtpTask callback) {
        final FTPClient client = newClient(encoding);
        client.setType(FTPClient.TYPE_BINARY);
        try {
            login(client, ftp);
            // Same segment walk as uploadFile(); uploadTree() then creates localDir's own name
            // inside the target.
            for (String seg : ftp.getPathSegments()) {
                if (!containsDir(client, seg)) {
                    client.createDirectory(seg);
                }
                client.changeDirectory(seg);
            }
            if (callback != null) {
                callback.attach(client);
                uploadTree(client, ftp, localDir, callback);
                callback.detach();
            } else {
                uploadTree(client, ftp, localDir, null);
            }
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
            if (callback != null) {
                callback.fail();
            }
        }
    }

    public static FTPClient newDefaultClient() {
        return newClient("UTF-8");
    }

    /**
     * The listener callbacks do nothing here; subclasses override the ones they need.
     */
    @Override
    public void started() {
        // nothing to do.
    }

    @Override
    public void failed() {
        // nothing to do.
    }

    @Override
    public void completed() {
        // nothing to do.
    }

    @Override
    public void aborted() {
        // nothing to do.
    }

    @Override
    public void transferred(int bytesRead) {
        // nothing to do.
    }

    /**
     * Holds lock so the client can't be attached or detached during the abort;
     * abortCurrentDataTransfer(true) is tried first and, if it throws, retried with false.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            super.cancel();
            if (ftpClient != null) {
                try {
                    ftpClient.abortCurrentDataTransfer(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        ftpClient.abortCurrentDataTransfer(false);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Synchronized so that attach() reads the flag consistently with cancel().
     */
    @Override
    public boolean isCancelled() {
        synchronized (lock) {
            return super.isCancelled();
        }
    }
}

package com.rentevio.ik.filemanager;

import a.a.a.a_2;
import a.a.a.b_2;
import a.a.a.j;
import a.a.a.k;
import a.a.a.m;
import a.a.a.n;
import a.a.a.o;
import a.a.a.p;
import a.a.a.q;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base for FTP transfer tasks. Instances serve as the transfer listener (the k callbacks) and hold
 * the live client so cancel() can abort it from another thread.
 */
abstract class FtpTask extends Task implements k {

    /**
     * Shared by ListParser for the leading date and time of each listing line. SimpleDateFormat is
     * not thread-safe, so parsing listings from two tasks at once can interfere.
     */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy hh:mma", Locale.US);
    private static final q listParser = new ListParser();
    private b_2 ftpClient;
    /**
     * Guards ftpClient together with the cancelled flag, so attach() and cancel() cannot
     * interleave.
     */
    private Object lock = new Object();

    public static long getFileSize(Uri uri) {
        return getFileSize(uri, "UTF-8");
    }

    /**
     * Returns 0 both for an empty file and for any failure, so callers cannot tell the two apart.
     */
    public static long getFileSize(Uri uri, String encoding) {
        long bytes = 0;
        final b_2 client = newClient(encoding);
        client.a(2);
        try {
            login(client, uri);
            bytes = client.c(uri.getPath());
            commit(client);
        } catch (Exception e) {
            e.printStackTrace();
            rollback(client);
        }
        return bytes;
    }

    /**
     * Every client gets the shared ListParser, so listings are always parsed in the format that
     * parser expects.
     */
    public static b_2 newClient(String encoding) {
        b_2 client = new b_2();
        client.a(listParser);
        client.a(encoding);
        return client;
    }

    private void detach() {
        synchronized (lock) {
            ftpClient = null;
        }
    }

    /**
     * Rejects attaching once cancelled, so a transfer cannot start after cancel() has already run
     * and found no client to abort. The thrown exception lands in the caller's catch and rolls the
     * session back.
     */
    private void attach(b_2 client) {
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
    private static void login(b_2 client, Uri ftp) throws m, o, IOException {
        int port = ftp.getPort();
        // Uri reports -1 when no port is given, so the standard FTP control port 21 is used
        // instead.
        if (port == -1) {
            port = 21;
        }
        client.a(ftp.getHost(), port);
        String[] info = ftp.getEncodedUserInfo().split(":");
        client.a(Uri.decode(info[0]), Uri.decode(info[1]));
    }

    /**
     * Recursively mirrors the remote directory at ftp's path into parentDir. Entry type 0 is a
     * file and type 1 is a directory; any other type is skipped.
     */
    private static void downloadTree(b_2 client, Uri ftp, File parentDir, FtpTask callback) throws a_2, j, m, o, p, IOException {
        client.b(ftp.getPath());
        n[] entries = client.e();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        for (n entry : entries) {
            String filename = entry.a();
            // Names that would resolve outside parentDir, such as "../x" or absolute names, yield
            // null and are skipped.
            File localFile = resolveLocalFile(parentDir, filename);
            if (localFile == null) {
                continue;
            }
            if (entry.b() == 0) {
                // The recursive call changes the remote working directory, so it is restored
                // before each file is fetched by its bare name.
                client.b(ftp.getPath());
                try {
                    client.a(filename, localFile, callback);
                } catch (Exception e) {
                    // Removes the partial local file so a failed download leaves no truncated copy
                    // behind, then rethrows to abort the whole tree.
                    localFile.delete();
                    throw e;
                }
            } else if (entry.b() == 1) {
                downloadTree(client, Uri.withAppendedPath(ftp, filename), localFile, callback);
            }
        }
    }

    /**
     * Returns the child file only if its canonical path lies strictly under parentDir's canonical
     * path. Adding a trailing separator stops "/a/bc" from matching the base "/a/b".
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
        final b_2 client = newClient(encoding);
        client.a(2);
        try {
            login(client, ftp);
            if (callback != null) {
                callback.attach(client);
                client.a(ftp.getPath(), localFile, callback);
                // Skipped when the transfer throws, which leaves the client attached. cancel() may
                // then still act on it after rollback.
                callback.detach();
            } else {
                client.a(ftp.getPath(), localFile);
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
     * Checks only the current remote working directory. Only directory entries match, so a plain
     * file with the same name counts as absent.
     */
    private static boolean containsDir(b_2 client, String dirName) throws a_2, j, m, o, p, IOException {
        for (n entry : client.e()) {
            if (entry.b() == 1) {
                if (dirName.equals(entry.a())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sums file sizes recursively. Each recursion changes the remote working directory, so callers
     * must not rely on it afterwards.
     */
    private static long calcSize(b_2 client, Uri ftp) throws a_2, j, m, o, p, IOException {
        long size = 0;
        client.b(ftp.getPath());
        for (n entry : client.e()) {
            if (entry.b() == 0) {
                size += entry.c();
            } else if (entry.b() == 1) {
                Uri child = Uri.withAppendedPath(ftp, entry.a());
                size += calcSize(client, child);
            }
        }
        return size;
    }

    public static long getTotalSize(Uri ftp) {
        return getTotalSize(ftp, "UTF-8");
    }

    public static long getTotalSize(Uri ftp, String encoding) {
        long totalSize = 0;
        final b_2 client = newClient(encoding);
        client.a(2);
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
     * Ends the session. The boolean selects the clean path here and the failure path in rollback.
     */
    private static void commit(b_2 client) throws m, o, IOException {
        client.a(true);
    }

    /**
     * Recreates localFile as a directory named localFile.getName() under ftp's path, creating it
     * only if missing. Each file upload first re-enters that directory, because recursion into
     * subdirectories moves the working directory.
     */
    private static void uploadTree(b_2 client, Uri ftp, File localFile, FtpTask callback) throws a_2, j, m, o, p, IOException {
        client.b(ftp.getPath());
        if (!containsDir(client, localFile.getName())) {
            client.d(localFile.getName());
        }
        client.b(localFile.getName());
        String[] filenames = localFile.list();
        if (filenames != null) {
            for (String filename : filenames) {
                File child = new File(localFile, filename);
                if (child.isDirectory()) {
                    uploadTree(client, Uri.withAppendedPath(ftp, localFile.getName()), child, callback);
                } else if (child.isFile()) {
                    client.b(ftp.getPath());
                    client.b(localFile.getName());
                    client.a(child, callback);
                }
            }
        }
    }

    public static void downloadDir(Uri ftp, File localDir, FtpTask callback) {
        downloadDir(ftp, "UTF-8", localDir, callback);
    }

    public static void downloadDir(Uri ftp, String encoding, File localDir, FtpTask callback) {
        final b_2 client = newClient(encoding);
        client.a(2);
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
     * Errors are swallowed because this already runs while handling another failure.
     */
    private static void rollback(b_2 client) {
        try {
            client.a(false);
        } catch (Exception ignored) {
        }
    }

    public static void uploadFile(Uri ftp, File localFile, FtpTask callback) {
        uploadFile(ftp, "UTF-8", localFile, callback);
    }

    public static void uploadFile(Uri ftp, String encoding, File localFile, FtpTask callback) {
        final b_2 client = newClient(encoding);
        client.a(2);
        try {
            login(client, ftp);
            // Walks the target path one segment at a time, creating each missing directory, so
            // uploads land in the full path even when parts of it don't exist yet.
            for (String seg : ftp.getPathSegments()) {
                if (!containsDir(client, seg)) {
                    client.d(seg);
                }
                client.b(seg);
            }
            if (callback != null) {
                callback.attach(client);
                client.a(localFile, callback);
                callback.detach();
            } else {
                client.a(localFile);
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
        final b_2 client = newClient(encoding);
        client.a(2);
        try {
            login(client, ftp);
            for (String seg : ftp.getPathSegments()) {
                if (!containsDir(client, seg)) {
                    client.d(seg);
                }
                client.b(seg);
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

    public static b_2 newDefaultClient() {
        return newClient("UTF-8");
    }

    @Override
    public void b() {
        // nothing to do.
    }

    @Override
    public void e() {
        // nothing to do.
    }

    @Override
    public void c() {
        // nothing to do.
    }

    @Override
    public void d() {
        // nothing to do.
    }

    @Override
    public void a(int bytesRead) {
        // nothing to do.
    }

    /**
     * Aborts any attached client while holding the lock, so it cannot race attach(). If the first
     * abort fails, the other abort mode is tried and its errors are ignored.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            super.cancel();
            if (ftpClient != null) {
                try {
                    ftpClient.b(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        ftpClient.b(false);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public boolean isCancelled() {
        synchronized (lock) {
            return super.isCancelled();
        }
    }
}

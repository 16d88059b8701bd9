/*
 * Streams one local file to the remote cast session on its own thread as MsgFile messages that
 * share one task id. It sends a create message with name and size, then data chunks of up to 16
 * KiB, then a verify message even after cancellation or an error, and an open message only when
 * every byte was read without cancelling. cancelAndWait() sets a volatile flag that the send loop
 * checks before each read, then polls the finished flag, which run() sets last. Nothing is sent
 * when there is no messenger or no started session.
 */
package com.rentevio.ik.filemanager;

import com.c.net.Messenger;
import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.CastService;
import com.rentevio.ik.msg.MsgFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class FileSender extends Thread {

    private long taskId;
    private File file;
    private volatile boolean cancelled;
    private volatile boolean finished;

    public FileSender(File file) {
        this.file = file;
        // Equal File objects give the same id, so two senders for one path share it.
        this.taskId = file.hashCode();
    }

    public long getTaskId() {
        return taskId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void begin() {
        start();
    }

    /**
     * Blocks the caller until run() has ended, polling every 5 ms; interrupts are swallowed, so
     * the wait continues.
     */
    public void cancelAndWait() {
        this.cancelled = true;
        while (!this.finished) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void run() {
        Messenger messenger = App.getRemoteClient();
        CastService remote = App.getRemoteService();
        if (messenger != null && remote != null && remote.isSessionStarted()) {
            final String filename = file.getName();
            final long totalSize = file.length();
            // Counts the bytes read so far, despite its name; it is compared with totalSize to
            // decide whether the open message is sent.
            long remains = 0;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                {
                    MsgFile msgFile = new MsgFile(taskId, MsgFile.ACTION_FILE_CREATE);
                    msgFile.fileName = filename;
                    msgFile.fileSize = totalSize;
                    messenger.send(null, msgFile);
                }
                byte[] buf = new byte[16 * 1024];
                // Stops on cancel, once totalSize bytes are read, or at the end of a file that
                // shrank meanwhile (read() returns -1).
                while (remains < totalSize && !cancelled) {
                    long readSize = fis.read(buf);
                    if (readSize > 0) {
                        remains += readSize;
                        // Copies exactly the bytes just read, since buf is reused by the next
                        // read.
                        byte[] bb = new byte[(int) readSize];
                        System.arraycopy(buf, 0, bb, 0, bb.length);
                        MsgFile msgFile = new MsgFile(taskId, MsgFile.ACTION_FILE_DATA);
                        msgFile.setData(bb);
                        messenger.send(null, msgFile);
                    } else if (readSize < 0) {
                        break;
                    }
                    // Slows reading while more than ten messages wait in the messenger's queue, so
                    // chunks are not queued much faster than they are sent.
                    if (messenger.getQueueSize() > 10) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ignored) {
                    }
                }
                {
                    // Sent in finally, so the receiver gets the name and size even after
                    // cancellation or a read error.
                    MsgFile msgFile = new MsgFile(taskId, MsgFile.ACTION_FILE_VERIFY);
                    msgFile.fileName = filename;
                    msgFile.fileSize = totalSize;
                    messenger.send(null, msgFile);
                }
                // Example: a 40000-byte file takes three reads (16384, 16384, 7232); only when
                // remains reaches 40000 is the open message sent.
                if (!cancelled && remains == totalSize) {
                    // Audio or video extensions map to media and image extensions to image;
                    // anything else stays a document.
                    int resType = MsgFile.RES_TYPE_DOCUMENT;
                    String extension = FileListFragment.getFileExtension(filename);
                    if (FileListFragment.containsExtension(FileListFragment.audioExtensions, extension) ||
                            FileListFragment.containsExtension(FileListFragment.videoExtensions, extension)) {
                        resType = MsgFile.RES_TYPE_MEDIA;
                    } else if (FileListFragment.containsExtension(FileListFragment.imageExtensions, extension)) {
                        resType = MsgFile.RES_TYPE_IMAGE;
                    }
                    MsgFile result = new MsgFile(taskId, MsgFile.ACTION_FILE_OPEN);
                    result.resType = resType;
                    messenger.send(null, result);
                }
            }
        }
        // Set last and outside the session check, so cancelAndWait() also returns when nothing was
        // sent.
        this.finished = true;
    }

}

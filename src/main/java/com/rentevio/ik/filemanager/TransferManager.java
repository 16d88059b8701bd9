/*
 * Starts and tracks file transfers from one shared instance. download and upload check the URI
 * schemes of the first source entry and of the destination, build an FTP task, and pass it to
 * enqueue. enqueue drops finished tasks, rejects a task whose id is already queued and runs each
 * accepted task on its own new thread. sendFile keeps a separate list of FileSender transfers,
 * guarded by this instance's lock.
 */
package com.rentevio.ik.filemanager;

import android.net.Uri;

import com.c.device.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

final public class TransferManager
{
    private static final String TAG = TransferManager.class.getSimpleName();

    /**
     * volatile makes the instance fully constructed before another thread can see it through the
     * unlocked first check.
     */
    private static volatile TransferManager instance;

    public static TransferManager getInstance()
    {
        // 单例模式之 Double-Check Locking
        if(instance == null)
        {
            synchronized (TransferManager.class)
            {
                if(instance == null)
                {
                    instance = new TransferManager();
                }
            }
        }
        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////////

    /** 正在传输的文件 */
    private List<FileSender> files = new ArrayList<>();
    /** 待移除的文件 */
    private List<FileSender> removedFiles = new ArrayList<>();

    private TransferManager()
    {
    }

    private List<Task> tasks = new LinkedList<>();
    /** 临时用 */
    private List<Task> finishedTasks = new ArrayList<>(4);

    /**
     * Finished tasks are collected first and removed after the loop, because removing from tasks
     * inside the for-each would throw ConcurrentModificationException.
     */
    private void enqueue(Task task)
    {
        // 从队列中移除完成了的任务
        for(Task t : tasks)
        {
            if(t.isFinished())
            {
                finishedTasks.add(t);
            }
        }
        tasks.removeAll(finishedTasks);
        finishedTasks.clear();
        // 将当前任务加入队列中
        if(findTask(task.getTaskId()) == null)
        {
            // A duplicate id is only logged. The earlier task keeps running, and the caller still
            // gets this task's id back.
            tasks.add(task);
            // 开始执行
            new Thread(task).start();
        }
        else
        {
            String logTag = getClass().getSimpleName();
            String logMsg = String.format("任务(id = %s)重复提交!", task.getTaskId());
            Logger.error(logTag, logMsg);
        }
    }

    /**
     * 此方法将任务加入到队列中并开始执行
     * @param remoteFiles   要下载的文件
     * @param dstDir        下载的保存目录
     * @return 如果数据源或下载目录无效，则为0，否则返回任务ID
     */
    public long download(List<FileEntry> remoteFiles, FileEntry dstDir)
    {
        // Only the first entry's scheme is checked, so the list must hold at least one entry or
        // get(0) throws IndexOutOfBoundsException. Any other entries are passed on as they are.
        long taskId = 0;
        // 检查下载源uri
        String scheme = Uri.parse(remoteFiles.get(0).uri).getScheme();
        if("ftp".equals(scheme))
        {
            // 检查目标位置
            Uri parse = Uri.parse(dstDir.uri);
            // The destination must be a file URI; its path becomes the local directory for the FTP
            // task.
            if("file".equals(parse.getScheme()))
            {
                // FTP 下载
                FtpDownloadTask task = new FtpDownloadTask(remoteFiles,
                        new File(parse.getPath()), false);
                enqueue(task);
                taskId = task.getTaskId();
            }
            else
            {
                Logger.error(TAG, "下载目录无效!");
            }
        }
        else
        {
            Logger.error(TAG, "数据源无效!");
        }
        return taskId;
    }

    /**
     * 根据任务ID查找队列中的任务
     * @param taskId 任务ID
     * @return 找到的任务，没有则为null
     */
    public Task findTask(long taskId)
    {
        for(Task t : tasks)
        {
            if(t.getTaskId() == taskId) return t;
        }
        return null;
    }

    /**
     * 把文件发送到电脑，取代同一ID仍在进行的发送
     * @param file 要传输的文件
     */
    synchronized public void sendFile(File file)
    {
        // A file that doesn't exist is ignored without logging.
        if(file.exists())
        {
            FileSender sender = new FileSender(file);
            for(FileSender f : files)
            {
                // 移除已完成传输的文件
                if(f.isFinished()) removedFiles.add(f);
                // 取消并移除相同ID的传输
                else if(f.getTaskId() == sender.getTaskId())
                {
                    // cancelAndWait runs while the instance lock is held, so another sendFile call
                    // waits for it to return.
                    f.cancelAndWait();
                    removedFiles.add(f);
                }
            }
            // Removed after the loop for the same reason as in enqueue.
            if(removedFiles.size() > 0)
            {
                files.removeAll(removedFiles);
                removedFiles.clear();
            }
            files.add(sender);
            // 开始传输文件
            sender.begin();
        }
    }

    /**
     * 此方法将任务加入到队列中并开始执行
     * @param localFiles    要上传的文件
     * @param dst           上传的目标位置
     * @return 如果数据源或上传目录无效，则为0，否则返回任务ID
     */
    public long upload(List<FileEntry> localFiles, FileEntry dst)
    {
        long taskId = 0;
        // 检查上传源uri
        String scheme = Uri.parse(localFiles.get(0).uri).getScheme();
        if("file".equals(scheme))
        {
            // 检查目标位置
            Uri parse = Uri.parse(dst.uri);
            // Here the parsed ftp URI itself is handed to the task as the target.
            if("ftp".equals(parse.getScheme()))
            {
                // FTP 上传
                FtpUploadTask task = new FtpUploadTask(localFiles, parse, false);
                enqueue(task);
                taskId = task.getTaskId();
            }
            else
            {
                Logger.error(TAG, "上传目录无效!");
            }
        }
        else
        {
            Logger.error(TAG, "数据源无效!");
        }
        return taskId;
    }
}

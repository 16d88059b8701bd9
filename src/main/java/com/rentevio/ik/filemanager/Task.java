/*
 * Base for background jobs that run as a Runnable: run() holds a partial wake lock around the
 * subclass's execute() and marks the task finished at the end. Other threads read cancelled,
 * finished, failed and progress through volatile fields, and every instance draws a unique id from
 * a shared counter starting at 1.
 */
package com.rentevio.ik.filemanager;

import android.content.Context;
import android.os.PowerManager;

import com.rentevio.whiteboard.App;

import java.util.concurrent.atomic.AtomicLong;

abstract class Task implements Runnable {

    private static AtomicLong idSequence = new AtomicLong(0);
    private long taskId = idSequence.incrementAndGet();
    // Written by the worker thread and polled by the main thread.
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile boolean failed;
    private volatile int progress;
    private PowerManager.WakeLock wakeLock;

    abstract void execute();

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
            // Created lazily once; PARTIAL_WAKE_LOCK keeps the CPU running while the screen may
            // turn off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Task_Remote");
        }
        // The isHeld() check keeps a second run from taking a second count on the lock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    protected void setProgress(int progress) {
        this.progress = progress;
    }

    public void cancel() {
        // Marks the task finished at once, so pollers stop even though execute() may keep running
        // until it checks the flag.
        if (!this.cancelled) {
            this.cancelled = true;
            this.finished = true;
        }
    }

    /**
     * A failed transfer is not reported as done, whatever its progress.
     */
    void fail() {
        this.failed = true;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public int getProgress() {
        return this.progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getTaskId() {
        return taskId;
    }

    @Override
    public final void run() {
        acquireWakeLock();
        try {
            execute();
        } finally {
            // Also after an exception, so observers stop polling and the wake lock goes.
            finished = true;
            releaseWakeLock();
        }
    }

}

/*
 * Plays a live H.264 stream on a Surface from messages received over the app's remote client.
 * startSession registers this object as a message filter and sends a start request. The first
 * MsgLiveOpen builds and starts a VideoDecoder and a worker thread. MsgLiveData chunks go into a
 * synchronized queue, and the worker feeds them to the decoder while rendering decoded frames. The
 * stopped flag is shared by all three paths: stopSession or a decoder error sets it, the worker
 * exits on it, and incoming messages are ignored once it is set.
 */
package com.rentevio.ik.media;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.c.net.MessageFilter;
import com.c.net.Messenger;
import com.c.message.Message;
import com.rentevio.whiteboard.App;
import com.rentevio.ik.msg.MsgLive;
import com.rentevio.ik.msg.MsgLiveClose;
import com.rentevio.ik.msg.MsgLiveData;
import com.rentevio.ik.msg.MsgLiveOpen;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播播放器
 */
public class LiveStreamPlayer implements MessageFilter, Runnable {
    /**
     * Only ever set to true, never cleared, so a stopped player ignores all later open and data
     * messages.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private Surface surface;
    /**
     * Taken from SystemClock.uptimeMillis() in startSession and sent again in the stop message.
     */
    private volatile long sessionId;
    /**
     * Written in filter before the worker thread is started; run() reads it once at thread start.
     */
    private volatile int frameRate;
    private Messenger channel;
    private Thread thread;

    /**
     * Filled by filter() and drained from the front by run(), so PendingData items are decoded in
     * arrival order.
     */
    private List pendingData = Collections.synchronizedList(new LinkedList());

    private VideoDecoder decoder;

    public LiveStreamPlayer(Surface surface) {
        this.surface = surface;
        channel = App.getRemoteClient();
    }

    /**
     * Errors from release are logged and swallowed, so decoder always ends up null.
     */
    private synchronized void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            decoder = null;
        }
    }

    /**
     * Skipped once stopped is set. Setting stopped ends the worker loop. The toast is posted to
     * the main looper because the caller may be the worker thread.
     */
    private void reportError() {
        if (!stopped.get()) {
            stopped.set(true);
            new Handler(Looper.getMainLooper()).post(new DecoderErrorToast(this));
        }
    }

    /**
     * 开始直播
     */
    public void startSession() {
        if (channel != null) {
            // 新的会话Id
            sessionId = SystemClock.uptimeMillis();
            // 添加监听器
            channel.addListener(this);
            // 发送直播开始消息
            MsgLive msgLive = new MsgLive();
            msgLive.sessionId = sessionId;
            msgLive.action = 1;
            channel.send(null, msgLive);
        }
    }

    @Override
    public boolean filter(Messenger messenger, String tag, Message msg) {
        if (msg instanceof MsgLiveOpen) { // 处理开始直播消息
            MsgLiveOpen liveOpen = (MsgLiveOpen) msg;
            // 流已经结束
            if (stopped.get()) {
                return true;
            }
            // 解码器已经启动，忽略后来的直播开始消息
            if (decoder != null) {
                return true;
            }
            this.frameRate = liveOpen.frameRate;
            // 创建h264解码格式
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", liveOpen.width, liveOpen.height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, liveOpen.frameRate);
            format.setInteger(MediaFormat.KEY_BIT_RATE, liveOpen.bitrate);
            // Minimum input buffer size is 1048576 bytes. Above 10 fps it grows to width*height:
            // 1920x1080 gives 2073600, while 1280x720 (921600) keeps 1048576.
            int maxBufferSize = 1048576;
            // 适应高帧数
            if (frameRate > 10) {
                maxBufferSize = Math.max(maxBufferSize, liveOpen.width * liveOpen.height);
            }
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxBufferSize);
            try {
                decoder = new VideoDecoder(format, surface);
                decoder.start();
            } catch (Exception ex) {
                // On failure the half-built decoder is released and decoder becomes null, so no
                // worker thread is started below.
                ex.printStackTrace();
                releaseDecoder();
                reportError();
            }
            if (decoder != null) {
                // 启动处理线程
                thread = new Thread(this);
                thread.start();
            }
            return true;
        } else if (msg instanceof MsgLiveData) { // 处理直播H264数据
            MsgLiveData msgData = (MsgLiveData) msg;
            if (stopped.get()) {
                return true;
            }
            // timeUs stays -1 until run() dequeues the item and assigns its presentation time.
            PendingData dataItem = new PendingData();
            dataItem.data = msgData.data;
            dataItem.offset = 0;
            // A negative dataLength makes queueInput send end-of-stream instead of data.
            dataItem.length = msgData.dataLength;
            dataItem.timeUs = -1;
            pendingData.add(dataItem);
            return true;
        } else if (msg instanceof MsgLiveClose) {
            return true;
        } else
            return false;
    }

    /**
     * 停止Session
     */
    public void stopSession() {
        // 停止循环
        stopped.set(true);
        if (channel != null) {
            // 移除监听器
            channel.removeListener(this);
            // 发送消息请求停止
            MsgLive msgLive = new MsgLive();
            msgLive.sessionId = sessionId;
            msgLive.action = 0;
            channel.send(null, msgLive);
        }
        // stopped is set first so the worker's loop ends. The decoder is released only after the
        // thread has exited, so the worker never touches a released codec.
        if (thread != null) { // 等待处理线程退出
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            thread = null;
        }
        releaseDecoder();
    }

    @Override
    public void run() {
        long numInputFrames = 0;
        // Copied once, so every item in the session is timed at the rate from the open message.
        long frameRate = this.frameRate;
        while (!stopped.get()) {
            if (pendingData.size() > 0) {
                PendingData dataItem = (PendingData) pendingData.remove(0);
                // Timestamps count items at the opened rate: at 25 fps the fourth item (index 3)
                // gets 1000000*3/25 = 120000 µs. A rate of 0 gives 0 for every item.
                dataItem.timeUs = frameRate > 0 ? 1000000 * (numInputFrames++) / frameRate : 0;
                try {
                    do {
                        // The same item is retried until queueInput reports it handled. It returns
                        // -1 after end-of-stream and a positive length after data is queued or
                        // dropped. While it returns 0 the item is kept for another try.
                        int result = decoder.queueInput(dataItem.data, dataItem.offset, dataItem.length, dataItem.timeUs);
                        switch (result) {
                            case -1:
                                dataItem.done = true;
                                break;
                            case 0: {
                                break;
                            }
                            default:
                                dataItem.done = true;
                                break;
                        }
                        // Each attempt also drains one output buffer, waiting up to 10 ms, and
                        // renders it, which frees input buffers for the retry.
                        result = decoder.dequeueOutput();
                        if (result >= 0) {
                            decoder.releaseOutput(result);
                        }
                    } while (!dataItem.done);
                } catch (IllegalStateException ex) {
                    // A codec failure stops the session through reportError, and the outer loop
                    // ends on its next check of stopped.
                    ex.printStackTrace();
                    reportError();
                }
            } else {
                try {
                    // With no queued data the worker still drains output. The 10 ms dequeue
                    // timeout keeps this branch from spinning.
                    int result = decoder.dequeueOutput();
                    if (result >= 0) {
                        decoder.releaseOutput(result);
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    reportError();
                }
            }
        }
    }
}

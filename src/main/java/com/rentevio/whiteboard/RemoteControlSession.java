/*
 * Runs one remote-control session with a whiteboard server: it opens a ServerConnectionThread to a
 * host and, once attached, shows a foreground notification, starts a local web server and lets the
 * UI drive recording, media playback, brush, spotlight, drawing board and screen projection. Each
 * UI request sends a message and sets a pending flag. Server state messages arrive in
 * onUnhandledMessage and are posted as Runnables, while package-private methods such as
 * startRecord or onBrushOpened clear the flag, update state and notify the matching listener. The
 * started flag, set in onAttached and cleared in onDetached, gates the state-changing requests and
 * brackets the receiver, notification and web server lifetimes. A partial wake lock is held while
 * recording or playback is active.
 */
package com.rentevio.whiteboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.c.net.ConnectionCallback;
import com.c.net.Messenger;
import com.c.net.MessengerBinder;
import com.c.device.Logger;
import com.c.message.Message;
import com.rentevio.ik.filemanager.TransferManager;
import com.rentevio.ik.media.ScreenStreamer;
import com.rentevio.ik.media.VoiceEncoder;
import com.rentevio.ik.msg.MsgBrush;
import com.rentevio.ik.msg.MsgBrushState;
import com.rentevio.ik.msg.MsgConfigChanged;
import com.rentevio.ik.msg.MsgDrawingBoard;
import com.rentevio.ik.msg.MsgDrawingBoardState;
import com.rentevio.ik.msg.MsgEditText;
import com.rentevio.ik.msg.MsgFile;
import com.rentevio.ik.msg.MsgMediaPlay;
import com.rentevio.ik.msg.MsgMediaPlayInfo;
import com.rentevio.ik.msg.MsgMediaPlayState;
import com.rentevio.ik.msg.MsgMediaRecord;
import com.rentevio.ik.msg.MsgMediaRecordState;
import com.rentevio.ik.msg.MsgOpenURL;
import com.rentevio.ik.msg.MsgServerInfo;
import com.rentevio.ik.msg.MsgSpot;
import com.rentevio.ik.msg.MsgSpotState;
import com.rentevio.ik.util.HomeActivityResolver;
import com.rentevio.ik.web.WebServer;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Passes itself to each ServerConnectionThread it creates, receives ConnectionCallback events such
 * as onConnected, onError, onClosed and onConnectFailed, and implements the CastService calls the
 * UI makes.
 */
class RemoteControlSession extends MessengerBinder implements ConnectionCallback, CastService {

    final RemoteControlService service;

    /**
     * True after openVideo and false after openAudio; isVideoPlaying combines it with
     * mediaPlayStarted, so audio playback never counts as video.
     */
    private boolean mediaOpen;
    /**
     * Package-visible so ShutdownReceiver can set it; once true, connectTo returns without
     * connecting, and nothing here clears it again.
     */
    boolean stopped;
    /**
     * Decides whether the notification offers the route button; it starts true, and onDetached
     * restores true.
     */
    private boolean projectionEnabled = true;
    /**
     * Set only in onAttached and cleared only in onDetached; toggles, recording, media and
     * projection requests do nothing while it is false.
     */
    private boolean started; // 标记是否已经启动
    /**
     * Broadcast actions fired by the notification's pending intents and matched by the filter that
     * onAttached registers for ControlReceiver.
     */
    String routeAction, homeAction;

    /**
     * Taken from the package name's hashCode, so startForeground and every later
     * NotificationManager.notify use the same ID, and each notify replaces the foreground
     * notification instead of adding another.
     */
    private int notificationId; // 通知ID
    /**
     * Loaded from the brush_color preference with red as the default, and written back by
     * setBrushColor.
     */
    private int brushColor; // 画笔颜色
    /**
     * Created on the first acquireWakeLock and reused after that.
     */
    private PowerManager.WakeLock wakeLock; // 唤醒锁

    /**
     * Replaced in connectTo and nulled in disconnect, both synchronized; unsynchronized readers
     * copy it to a local first because another thread can null it.
     */
    ServerConnectionThread connection; // 连接线程
    /**
     * Registered as a listener in the constructor and removed in stop; it is activated only
     * between onAttached and onDetached.
     */
    private MessageLogger messageLogger = new MessageLogger();

    private LifecycleListener lifecycleListener; // 生命周期监听
    ScreenListener screenListener;
    private SpotListener spotListener; // 聚光灯监听
    private BrushListener brushListener; // 批注监听
    private DrawingBoardListener drawingBoardListener;
    MediaPlayListener mediaPlayListener; // 媒体播放监听
    private MediaRecordListener mediaRecordListener; // 媒体录制监听

    /**
     * Set from the start request in startOrResumeRecording and read when startRecord opens the
     * ADTS stream.
     */
    private boolean clientVoiceEnabled; // 是否开启了客户端声音
    /**
     * Non-null exactly while projecting; isProjecting and the notification's route icon both test
     * it.
     */
    private ScreenStreamer projectionRecorder; // 屏幕录制器（用于屏幕投影）
    private VoiceEncoder adtsStream; // ADTS流
    private WebServer webServer; // Web服务器

    /**
     * Set by each record request and cleared only by the successful branches of startRecord,
     * pauseRecord, resumeRecord and stopRecord, and by failRecord, so record requests stay blocked
     * until one of those runs.
     */
    private boolean recordCommandPending; // 指示录制命令是否还在等待回复中
    private boolean recordStarted, recordPaused; // 指示录制是否开始了（包含暂停）/录制是否暂停了
    /**
     * recordStartTime is 0 while paused or stopped, which getRecordTime relies on to skip the
     * running segment.
     */
    private long recordElapsed, recordStartTime; // 录制已用时长 / 本段录制开始时间
    /**
     * Created and registered in onAttached and unregistered in onDetached, both under the started
     * guard, so each registration is undone once.
     */
    private BroadcastReceiver controlReceiver; // 通知栏控制按钮的广播
    /**
     * Registered in the constructor and unregistered in stop, whatever the attach state.
     */
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this); // Android关机事件接收器

    /**
     * Each feature pairs a pending flag, set when a toggle request is sent and blocking further
     * toggles, with an opened flag set by the matching opened or closed method.
     */
    private boolean brushPending, brushOpened;
    private boolean spotPending, spotOpened;
    private boolean drawingBoardPending, drawingBoardOpened;

    private boolean mediaPlayCommandPending; // 指示播放命令是否在等待回复中
    private boolean mediaPlayStarted; // 指示播放是否开始了（包含暂停）
    private boolean mediaPlayPaused; // 指示播放是否暂停了
    /**
     * Package-visible playback details; stopMediaPlay zeroes position and duration and clears both
     * capability flags.
     */
    long mediaPosition;
    boolean mediaSeekable, mediaPausable;
    long mediaDuration;

    /**
     * Registers the shutdown receiver at once, so it stays active until stop even if the session
     * never attaches.
     */
    public RemoteControlSession(RemoteControlService service, Context context) {
        super(service, context);
        this.service = service;

        /* 监听关机/重启广播 */
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_REBOOT);
        service.registerReceiver(shutdownReceiver, filter);

        SharedPreferences prefs = App.getPreferences();
        // The color persisted by an earlier setBrushColor, or red when none was saved.
        brushColor = prefs.getInt("brush_color", Color.RED);

        String packageName = App.getAppPackageName();
        notificationId = packageName.hashCode();
        // Both actions are prefixed with the package name so the broadcasts registered in
        // onAttached only match this app's notification buttons.
        homeAction = packageName + ":action.app.home";
        routeAction = packageName + ":action.toggle.media.route";

        // The logger stays attached for the whole session; onAttached and onDetached only switch
        // it on and off.
        addListener(messageLogger);
    }

    /**
     * Rebuilt on every state change; the route button icon follows isProjecting() and is blanked with
     * no click intent when projectionEnabled is false.
     */
    private Notification buildNotification() {
        Context context = service.getApplicationContext();
        Intent homeIntent = new Intent(this.homeAction);
        // Tapping the notification broadcasts homeAction, which the ControlReceiver registered in
        // onAttached listens for.
        PendingIntent homePendingIntent = PendingIntent.getBroadcast(context, 0, homeIntent, 0);
        // The ticker appends getHost(), which is an empty string when there is no connection.
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(service.getString(R.string.notification_title) + this.getHost())
                .setContentTitle(service.getString(R.string.notification_title))
                .setContentText(service.getString(R.string.notification_content))
                .setSmallIcon(service.getApplicationInfo().icon)
                .setContentIntent(homePendingIntent)
                .setWhen(System.currentTimeMillis());
        Intent routeIntent = new Intent(routeAction);
        PendingIntent routePendingIntent = PendingIntent.getBroadcast(context, 0, routeIntent, 0);
        // The custom layout repeats the icon, title and text because setContent replaces the
        // builder's standard content view.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_content);
        views.setImageViewResource(R.id.icon, service.getApplicationInfo().icon);
        views.setTextViewText(R.id.title, service.getString(R.string.notification_title));
        views.setTextViewText(R.id.text, service.getString(R.string.notification_content));
        if (projectionEnabled) {
            views.setImageViewResource(R.id.action0, isProjecting() ? R.mipmap.ic_media_route_activated : R.mipmap.ic_media_route_gray);
            views.setOnClickPendingIntent(R.id.action0, routePendingIntent);
        } else {
            views.setImageViewResource(R.id.action0, R.drawable.none);
            views.setOnClickPendingIntent(R.id.action0, null);
        }
        builder.setContent(views);
        Notification notification = builder.build();
        // Assigning the field replaces whatever flags build() set; ongoing plus no-clear stops the
        // user from swiping the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Does nothing if a server already exists; if start throws an IOException, it logs and drops
     * the instance through stopWebServer, which leaves webServer null so a later call tries again.
     */
    private void startWebServer() {
        if (webServer == null) {
            webServer = new WebServer();
            try {
                webServer.start();
            } catch (IOException e) {
                Logger.error(getClass().getSimpleName(), "启动WebServer失败！");
                e.printStackTrace();
                stopWebServer();
            }
        }
    }

    /**
     * Does nothing when webServer is null, so onDetached can call it without checking.
     */
    private void stopWebServer() {
        if (webServer != null) {
            webServer.stop();
            webServer = null;
        }
    }

    /**
     * Returns at once; StopAndRestartThread disconnects on its own thread and may then post a
     * restart.
     */
    final void disconnectAsync() {
        new StopAndRestartThread(this).start();
    }

    /**
     * Calling this twice without a close throws; the stream is only created when client voice was
     * requested in startOrResumeRecording.
     */
    private void openAdtsStream() {
        if (adtsStream != null) {
            throw new RuntimeException("重复打开ADTS流");
        }
        // Without client voice, no stream is created and adtsStream stays null, so pauseRecord,
        // resumeRecord and closeAdtsStream skip it.
        if (clientVoiceEnabled) {
            Logger.debug(getClass().getSimpleName(), "打开ADTS流");
            adtsStream = new VoiceEncoder(44100, 2, 128000);
            // Registers this session as the encoder's callback; pauseRecord removes it and
            // resumeRecord restores it.
            adtsStream.setCallback(this);
            adtsStream.start();
        }
    }

    /**
     * Stops the encoder and detaches the callback before dropping it, so a following
     * openAdtsStream passes its duplicate check.
     */
    private void closeAdtsStream() {
        if (adtsStream != null) {
            Logger.debug(getClass().getSimpleName(), "关闭ADTS流");
            adtsStream.stop();
            adtsStream.setCallback(null);
            adtsStream = null;
        }
    }

    /**
     * Enters the recording state: it takes the wake lock, opens the ADTS stream if client voice
     * was requested, and starts timing from zero.
     */
    final void startRecord() {
        if (recordStarted) {
            Logger.error("RemoteMediaRecorder", "Already started!");
        } else {
            Logger.debug("RemoteMediaRecorder", "Started");
            acquireWakeLock();
            openAdtsStream();
            recordCommandPending = false;
            recordElapsed = 0;
            recordStarted = true;
            // uptimeMillis stops advancing in deep sleep, but the partial wake lock taken above
            // keeps the CPU running while recording.
            recordStartTime = SystemClock.uptimeMillis();
            if (mediaRecordListener != null) {
                mediaRecordListener.onRecordStarted();
            }
        }
    }

    /**
     * Adds the running segment to recordElapsed and zeroes recordStartTime; for example, a segment
     * started at uptime 10000 and paused at 13000, with 0 already elapsed, leaves recordElapsed at
     * 3000.
     */
    final void pauseRecord() {
        if (!recordStarted) {
            Logger.error("RemoteMediaRecorder", "Not started!");
        } else if (recordPaused) {
            Logger.error("RemoteMediaRecorder", "Already paused!");
        } else {
            Logger.debug("RemoteMediaRecorder", "Paused");
            recordCommandPending = false;
            recordPaused = true;
            recordElapsed = recordElapsed + (SystemClock.uptimeMillis() - recordStartTime);
            recordStartTime = 0;
            // The stream stays open while paused; only this session's callback is detached.
            if (adtsStream != null) {
                adtsStream.setCallback(null);
            }
            if (mediaRecordListener != null) {
                mediaRecordListener.onRecordPaused();
            }
        }
    }

    /**
     * Starts a new segment at the current uptime, so time spent paused is not counted: after 3000
     * elapsed, a resume at 20000 read at 21000 gives 4000.
     */
    final void resumeRecord() {
        if (!recordStarted) {
            Logger.error("RemoteMediaRecorder", "Not started!");
        } else if (!recordPaused) {
            Logger.error("RemoteMediaRecorder", "Already resume!");
        } else {
            Logger.debug("RemoteMediaRecorder", "Resume");
            recordCommandPending = false;
            recordPaused = false;
            recordStartTime = SystemClock.uptimeMillis();
            if (adtsStream != null) {
                adtsStream.setCallback(this);
            }
            if (mediaRecordListener != null) {
                mediaRecordListener.onRecordResumed();
            }
        }
    }

    /**
     * Resets all record state; both timing values go to 0, so getRecordTime reports 0 afterwards.
     */
    final void stopRecord() {
        if (!recordStarted) {
            Logger.error("RemoteMediaRecorder", "Already stopped!");
        } else {
            Logger.debug("RemoteMediaRecorder", "Stopped");
            closeAdtsStream();
            recordCommandPending = false;
            recordStarted = false;
            recordPaused = false;
            recordElapsed = 0;
            recordStartTime = 0;
            if (mediaRecordListener != null) {
                mediaRecordListener.onRecordStopped();
            }
            // recordStarted is already false here, so the wake lock is released unless media
            // playback is still running.
            if (!recordStarted && !mediaPlayStarted) {
                releaseWakeLock();
            }
        }
    }

    /**
     * Performs the same reset as stopRecord but without the started check, so it runs even when no
     * recording was active, and it reports onRecordFailed instead.
     */
    final void failRecord() {
        Logger.debug("RemoteMediaRecorder", "failed");
        closeAdtsStream();
        recordCommandPending = false;
        recordStarted = false;
        recordPaused = false;
        recordElapsed = 0;
        recordStartTime = 0;
        if (mediaRecordListener != null) {
            mediaRecordListener.onRecordFailed();
        }
        if (!recordStarted && !mediaPlayStarted) {
            releaseWakeLock();
        }
    }

    /**
     * Marks the brush open and clears brushPending, so toggleBrush accepts its next request.
     */
    final void onBrushOpened() {
        Logger.debug("RemoteBrush", "opened");
        brushPending = false;
        brushOpened = true;
        if (brushListener != null) {
            brushListener.onBrushOpened(this);
        }
    }

    /**
     * Also runs from onDetached, so the brush listener hears a close whenever the session ends,
     * even if the brush was never opened.
     */
    final void onBrushClosed() {
        Logger.debug("RemoteBrush", "closed");
        brushPending = false;
        brushOpened = false;
        if (brushListener != null) {
            brushListener.onBrushClosed(this);
        }
    }

    final void onSpotOpened() {
        Logger.debug("RemoteSpot", "opened");
        spotPending = false;
        spotOpened = true;
        if (spotListener != null) {
            spotListener.onSpotOpened(this);
        }
    }

    /**
     * Like onBrushClosed, this also runs from onDetached and clears spotPending for the next
     * session.
     */
    final void onSpotClosed() {
        Logger.debug("RemoteSpot", "closed");
        spotPending = false;
        spotOpened = false;
        if (spotListener != null) {
            spotListener.onSpotClosed(this);
        }
    }

    final void onDrawingBoardOpened() {
        Logger.debug("RemoteDrawingBoard", "opened");
        drawingBoardPending = false;
        drawingBoardOpened = true;
        if (drawingBoardListener != null) {
            drawingBoardListener.onDrawingBoardOpened(this);
        }
    }

    final void onDrawingBoardClosed() {
        Logger.debug("RemoteDrawingBoard", "closed");
        drawingBoardPending = false;
        drawingBoardOpened = false;
        if (drawingBoardListener != null) {
            drawingBoardListener.onDrawingBoardClosed(this);
        }
    }

    /**
     * Takes the wake lock, which stays held until neither playback nor recording is active or stop
     * runs.
     */
    final void startMediaPlay() {
        if (mediaPlayStarted) {
            Logger.error("RemoteMediaPlayer", "Already started!");
        } else {
            Logger.debug("RemoteMediaPlayer", "Started");
            acquireWakeLock();
            mediaPlayCommandPending = false;
            mediaPlayStarted = true;
            if (mediaPlayListener != null) {
                mediaPlayListener.onMediaPlayStarted();
            }
        }
    }

    /**
     * Only flags the pause; position, duration and capability fields are left unchanged.
     */
    final void pauseMediaPlay() {
        if (!mediaPlayStarted) {
            Logger.error("RemoteMediaPlayer", "Not started!");
        } else if (mediaPlayPaused) {
            Logger.error("RemoteMediaPlayer", "Already paused!");
        } else {
            Logger.debug("RemoteMediaPlayer", "Paused");
            mediaPlayCommandPending = false;
            mediaPlayPaused = true;
            if (mediaPlayListener != null) {
                mediaPlayListener.onMediaPlayPaused();
            }
        }
    }

    final void resumeMediaPlay() {
        if (!mediaPlayStarted) {
            Logger.error("RemoteMediaPlayer", "Not started!");
        } else if (!mediaPlayPaused) {
            Logger.error("RemoteMediaPlayer", "Already resume!");
        } else {
            Logger.debug("RemoteMediaPlayer", "Resume");
            mediaPlayCommandPending = false;
            mediaPlayPaused = false;
            if (mediaPlayListener != null) {
                mediaPlayListener.onMediaPlayResumed();
            }
        }
    }

    /**
     * Clears the playback flags along with the capability and position fields, so isMediaPausable
     * and isMediaSeekable report false until they are set again.
     */
    final void stopMediaPlay() {
        if (!mediaPlayStarted) {
            Logger.error("RemoteMediaPlayer", "Already stopped!");
        } else {
            Logger.debug("RemoteMediaPlayer", "Stopped");
            mediaPlayCommandPending = false;
            mediaPlayStarted = false;
            mediaPlayPaused = false;
            mediaPausable = mediaSeekable = false;
            mediaPosition = mediaDuration = 0;
            if (mediaPlayListener != null) {
                mediaPlayListener.onMediaPlayStopped();
            }
            // mediaPlayStarted was just cleared, so the lock is released unless a recording is
            // still running.
            if (!recordStarted && !mediaPlayStarted) {
                releaseWakeLock();
            }
        }
    }

    /**
     * The isHeld check keeps the lock acquired at most once: wake locks are reference-counted by
     * default, and each extra acquire would need its own release.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "IK_Remote");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Does nothing for a lock that was never created or is already released, so stop can call it
     * in any state.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Sends the current brushColor without checking the session state; onAttached calls it so the
     * server receives the stored color at start.
     */
    private void sendBrushColor() {
        MsgBrush msg = new MsgBrush(MsgBrush.ACTION_SET_COLOR);
        msg.color = brushColor;
        send(null, msg);
    }

    /**
     * Stops any running screen projection before sending the URL, and always tags the message as
     * media.
     */
    private void openUrl(String url) {
        if (isProjecting()) {
            stopScreenProjection();
        }
        send(null, new MsgOpenURL(url, MsgFile.RES_TYPE_MEDIA));
    }

    @Override
    public boolean isMediaPausable() {
        return mediaPausable;
    }

    @Override
    public boolean isMediaSeekable() {
        return mediaSeekable;
    }

    /**
     * Sends a resume only when the session is started, no play command is awaiting a reply, and
     * playback is paused; the pending flag then blocks further play commands until a media-play
     * state method clears it.
     */
    @Override
    public void resumeMedia() {
        if (started) {
            if (!mediaPlayCommandPending && isMediaPaused()) {
                mediaPlayCommandPending = true;
                send(null, new MsgMediaPlay(MsgMediaPlay.ACTION_RESUME));
            }
        }
    }

    @Override
    public void pauseMedia() {
        if (started) {
            if (!mediaPlayCommandPending && isMediaPlaying()) {
                mediaPlayCommandPending = true;
                send(null, new MsgMediaPlay(MsgMediaPlay.ACTION_PAUSE));
            }
        }
    }

    /**
     * isMediaPlaying stays true while playback is paused, so a paused playback can still be
     * stopped.
     */
    @Override
    public void stopMedia() {
        if (started) {
            if (!mediaPlayCommandPending && isMediaPlaying()) {
                mediaPlayCommandPending = true;
                send(null, new MsgMediaPlay(MsgMediaPlay.ACTION_STOP));
            }
        }
    }

    @Override
    public boolean isProjecting() {
        return projectionRecorder != null;
    }

    /**
     * Marks the session stopped first so connectTo and the shutdown receiver stop creating
     * connections.
     */
    @Override
    public void stop() {
        stopped = true;
        disconnect();
        removeListener(messageLogger);
        // Undoes the constructor's registration; Android throws IllegalArgumentException when a
        // receiver is unregistered twice, so stop must run at most once per session.
        service.unregisterReceiver(shutdownReceiver);

        releaseWakeLock();
        // Removes the foreground notification even when onDetached did not run.
        service.stopForeground(true);
        NetworkBusyToast.hideNetworkBusy();
        super.stop();
    }

    /**
     * The started guard makes repeated attaches do nothing until onDetached resets it.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        if (!started) {
            started = true;
            // A server below the protocol threshold gets the tip screen; with no connection,
            // getProtocolVersion returns 0, which also shows it.
            if (getProtocolVersion() < 20160630) {
                Context context = service.getApplicationContext();
                Intent intent = new Intent(context, TipInfoActivity.class);
                // NEW_TASK is required because the activity is started from a service context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
            messageLogger.activate();
            sendBrushColor();
            startWebServer();

            if (lifecycleListener != null) {
                lifecycleListener.onSessionStarted();
            }
            // A registered screen listener is told the screen started and, when the connection
            // already holds a positive size, what that size is; a 0x0 size is skipped.
            if (screenListener != null) {
                screenListener.onScreenStarted();
                int width = getScreenWidth();
                int height = getScreenHeight();
                if (width > 0 && height > 0) {
                    screenListener.onScreenSizeChanged(width, height);
                }
            }

            // Registered before startForeground posts the notification whose buttons broadcast
            // these two actions.
            IntentFilter filter = new IntentFilter();
            filter.addAction(homeAction);
            filter.addAction(routeAction);
            controlReceiver = new ControlReceiver(this);
            service.registerReceiver(controlReceiver, filter);
            service.startForeground(notificationId, buildNotification());
        }
    }

    /**
     * Resets every feature through its own stop or close method before
     * lifecycleListener.onSessionStopped; stopRecord and stopMediaPlay only log when nothing was
     * running, while the brush, spot and board close methods always notify their listeners.
     */
    @Override
    protected void onDetached() {
        super.onDetached();

        if (started) {
            started = false;
            messageLogger.deactivate();
            stopWebServer();
            stopRecord();
            stopMediaPlay();
            onBrushClosed();
            onSpotClosed();
            onDrawingBoardClosed();
            stopScreenProjection();
            // Restores the default so the next session's notification shows the route button;
            // stopForeground below removes the current notification anyway.
            setProjectionEnabled(true);

            if (lifecycleListener != null) {
                lifecycleListener.onSessionStopped();
            }
            if (screenListener != null) {
                screenListener.onScreenStopped();
            }

            // Matches the registration in onAttached, which ran under the same started guard.
            service.unregisterReceiver(controlReceiver);
            service.stopForeground(true);
        }
    }

    /**
     * Runs disconnect on a new DisconnectThread rather than inside this callback.
     */
    @Override
    public void onClosed() {
        new DisconnectThread(this).start();
    }

    /**
     * Reads connection once into a local, so a concurrent disconnect cannot null it between the
     * check and the read; 0 means there is no connection.
     */
    public int getProtocolVersion() {
        ServerConnectionThread conn = connection;
        return conn != null ? conn.serverVersionCode : 0;
    }

    /**
     * Chooses the projection path by platform level: Lollipop and later open
     * MediaProjectionActivity, KitKat in a system-UID app starts streaming directly with a null
     * projection, and anything older only shows a toast.
     */
    public void startScreenProjection() {
        if (started) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent i = new Intent(service.getApplicationContext(), MediaProjectionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(i);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && App.isSystemUid()) {
                setMediaProjection(null);
            } else {
                Toast.makeText(service.getApplicationContext(), R.string.screen_projection_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops the recorder and rebuilds the notification only when a recorder exists; the rebuild
     * drops the activated route icon.
     */
    public void stopScreenProjection() {
        if (projectionRecorder != null) {
            projectionRecorder.stop();
            projectionRecorder = null;
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, buildNotification());
        }
    }

    /**
     * Returns an empty string rather than null without a connection, so the string concatenation
     * in buildNotification never yields "null".
     */
    @Override
    public String getHost() {
        ServerConnectionThread conn = connection;
        return conn != null ? conn.host : "";
    }

    /**
     * commit writes the preference synchronously before the color is sent; the constructor reads
     * the same brush_color key.
     */
    @Override
    public void setBrushColor(int color) {
        brushColor = color;
        App.getPreferences().edit().putInt("brush_color", brushColor).commit();
        sendBrushColor();
    }

    /**
     * Ignored unless playback has started; the value is multiplied by 1000 before sending, so
     * seek(2500) puts 2500000 in position.
     */
    @Override
    public void seek(long msec) {
        if (isMediaPlaying()) {
            MsgMediaPlay msg = new MsgMediaPlay(MsgMediaPlay.ACTION_SEEK);// 前进、后退
            msg.position = msec * 1000;
            send(null, msg);
        }
    }

    /**
     * Ignored when the session is not started or is already projecting, so a second grant does not
     * create a second streamer.
     */
    @Override
    public void setMediaProjection(MediaProjection projection) {
        if (started && projectionRecorder == null) {
            projectionRecorder = new ScreenStreamer(service.getApplicationContext(), projection, 15, 2048000);
            projectionRecorder.setListener(this);
            projectionRecorder.start(); // 启动屏幕录制
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // With projection enabled, the rebuilt notification shows the activated route icon,
            // because isProjecting is now true.
            nm.notify(notificationId, buildNotification());
            /* 启动HOME应用 */
            Context context = App.getInstance();
            // If no home activity resolves, streaming still runs and only the launch is skipped.
            ComponentName comp = HomeActivityResolver.resolve(context);
            if (comp != null) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setComponent(comp);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    /**
     * Records that the media is video before sending, so isVideoPlaying can tell it apart from
     * audio; file URIs are turned into a URL by WebServer.toUrl, and other schemes are sent as
     * given.
     */
    @Override
    public void openVideo(Uri uri) {
        mediaOpen = true;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            String url = WebServer.toUrl(path);
            openUrl(url);
        } else {
            openUrl(uri.toString());
        }
    }

    /**
     * Server info is only logged; each state message is wrapped in its own Runnable and handed to
     * post instead of being applied here, and any other type goes to the superclass.
     */
    @Override
    protected void onUnhandledMessage(Messenger from, String msgType, Message msg) {
        if (msg instanceof MsgServerInfo) {
            Logger.info(getClass().getSimpleName(), msg.toString());
        } else if (msg instanceof MsgMediaRecordState) {
            post(new RecordStateRunnable(this, (MsgMediaRecordState) msg));
        } else if (msg instanceof MsgBrushState) {
            post(new BrushStateRunnable(this, (MsgBrushState) msg));
        } else if (msg instanceof MsgSpotState) {
            post(new SpotStateRunnable(this, (MsgSpotState) msg));
        } else if (msg instanceof MsgDrawingBoardState) {
            post(new DrawingBoardStateRunnable(this, (MsgDrawingBoardState) msg));
        } else if (msg instanceof MsgMediaPlayState) {
            post(new MediaPlayStateRunnable(this, (MsgMediaPlayState) msg));
        } else if (msg instanceof MsgMediaPlayInfo) {
            post(new MediaPlayInfoRunnable(this, (MsgMediaPlayInfo) msg));
        } else if (msg instanceof MsgEditText) {
            post(new EditTextRunnable(this, (MsgEditText) msg));
        } else if (msg instanceof MsgConfigChanged) {
            post(new ConfigChangedRunnable(this, (MsgConfigChanged) msg));
        } else {
            super.onUnhandledMessage(from, msgType, msg);
        }
    }

    @Override
    public void setBrushListener(BrushListener listener) {
        this.brushListener = listener;
    }

    /**
     * Replays the current state to a new listener at once, so it does not wait for the next attach
     * or detach; passing null only removes the listener.
     */
    @Override
    public void setLifecycleListener(LifecycleListener listener) {
        this.lifecycleListener = listener;
        if (listener != null) {
            if (started) {
                listener.onSessionStarted();
            } else {
                listener.onSessionStopped();
            }
        }
    }

    @Override
    public void setDrawingBoardListener(DrawingBoardListener listener) {
        this.drawingBoardListener = listener;
    }

    @Override
    public void setMediaPlayListener(MediaPlayListener listener) {
        this.mediaPlayListener = listener;
    }

    @Override
    public void setMediaRecordListener(MediaRecordListener listener) {
        this.mediaRecordListener = listener;
    }

    /**
     * Performs the same replay as setLifecycleListener, reporting the screen size only when both
     * dimensions are positive.
     */
    @Override
    public void setScreenListener(ScreenListener listener) {
        this.screenListener = listener;
        if (listener != null) {
            if (started) {
                listener.onScreenStarted();
                int width = getScreenWidth();
                int height = getScreenHeight();
                if (width > 0 && height > 0) {
                    listener.onScreenSizeChanged(width, height);
                }
            } else {
                listener.onScreenStopped();
            }
        }
    }

    @Override
    public void setSpotListener(SpotListener listener) {
        this.spotListener = listener;
    }

    /**
     * Synchronized with disconnect, so replacing the connection cannot interleave with clearing
     * it; a repeat call for the current host keeps the existing thread, a new host stops the old
     * one first, and nothing happens after stop or a shutdown broadcast.
     */
    @Override
    public synchronized void connectTo(String host) {
        if (stopped) return;
        if (connection == null || !connection.host.equals(host)) {
            if (connection != null) {
                connection.stop();
                connection = null;
            }
            connection = new ServerConnectionThread(this, host, 20159);
            connection.start();
        }
    }

    /**
     * Every error is logged, but only a non-zero code leads to disconnectAsync on a background
     * thread.
     */
    @Override
    public void onError(String err, int code) {
        Logger.debug(getClass().getSimpleName(), "onClientDisconnected()");
        if (code != 0) {
            disconnectAsync();
        }
    }

    @Override
    public void send(List exceptions, Message msg) {
        // The logger sees each outgoing message before it is sent.
        messageLogger.onSend(msg);
        super.send(exceptions, msg);
    }

    /**
     * Starts when not recording, resumes when recording and paused, and does nothing while a
     * recording runs or a command awaits its reply; clientVoice is used only for a fresh start.
     */
    @Override
    public void startOrResumeRecording(boolean clientVoice) {
        if (started && !recordCommandPending) {
            if (!isRecording()) {
                recordCommandPending = true;
                clientVoiceEnabled = clientVoice;
                MsgMediaRecord msg = new MsgMediaRecord(MsgMediaRecord.ACTION_START);
                msg.enableClientVoice = clientVoice;
                send(null, msg);
            } else if (isRecordPaused()) {
                recordCommandPending = true;
                send(null, new MsgMediaRecord(MsgMediaRecord.ACTION_RESUME));
            }
        }
    }

    @Override
    public String getServerName() {
        ServerConnectionThread conn = connection;
        return conn != null ? conn.serverName : "";
    }

    /**
     * A quality below 70 shows the busy toast and 70 or more hides it, so 69 shows and 70 hides.
     */
    @Override
    protected void onNetworkQuality(int quality) {
        super.onNetworkQuality(quality);
        if (quality < 70) {
            NetworkBusyToast.showNetworkBusy();
        } else {
            NetworkBusyToast.hideNetworkBusy();
        }
    }

    /**
     * Works like openVideo but clears mediaOpen, so the playback that follows is not reported as
     * video.
     */
    @Override
    public void openAudio(Uri uri) {
        mediaOpen = false;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            String url = WebServer.toUrl(path);
            openUrl(url);
        } else {
            openUrl(uri.toString());
        }
    }

    @Override
    public void onConnected(String params) {
        Logger.debug(getClass().getSimpleName(), "onClientConnected()");
    }

    /**
     * Disabling stops an active projection at once; the notification is rebuilt only when the flag
     * actually changes.
     */
    @Override
    public void setProjectionEnabled(boolean enabled) {
        if (!enabled && projectionRecorder != null) {
            projectionRecorder.stop();
            projectionRecorder = null;
        }
        if (projectionEnabled != enabled) {
            projectionEnabled = enabled;
            NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(notificationId, buildNotification());
        }
    }

    /**
     * Local files are pushed through TransferManager rather than served as URLs; other URIs are
     * sent as image URLs.
     */
    @Override
    public void openImage(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            File file = new File(path);
            TransferManager.getInstance().sendFile(file);
        } else {
            send(null, new MsgOpenURL(uri.toString(), MsgFile.RES_TYPE_IMAGE));
        }
    }

    /**
     * Clears the failed connection on a separate CloseThread.
     */
    @Override
    public void onConnectFailed(String params) {
        new CloseThread(this).start();
    }

    @Override
    public boolean isSessionStarted() {
        return started;
    }

    /**
     * Does nothing without a connection; otherwise it stops the thread and clears the field, so
     * the getters fall back to their empty defaults.
     */
    @Override
    public synchronized void disconnect() {
        if (connection != null) {
            connection.stop();
            connection = null;
        }
    }

    @Override
    public void openDocument(Uri uri) {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            String path = uri.getPath();
            File file = new File(path);
            TransferManager.getInstance().sendFile(file);
        } else {
            send(null, new MsgOpenURL(uri.toString(), MsgFile.RES_TYPE_DOCUMENT));
        }
    }

    /**
     * Returns 0 without a connection; the screen-size callers require both dimensions to be
     * positive, so 0 suppresses any size report.
     */
    @Override
    public int getScreenWidth() {
        ServerConnectionThread conn = connection;
        return conn != null ? conn.screenWidth : 0;
    }

    @Override
    public int getScreenHeight() {
        ServerConnectionThread conn = connection;
        return conn != null ? conn.screenHeight : 0;
    }

    /**
     * Unlike getHost and getServerName, this returns null rather than an empty string when there
     * is no connection.
     */
    @Override
    public String getFtpUrl() {
        ServerConnectionThread conn = connection;
        return conn != null ? conn.ftpUrl : null;
    }

    @Override
    public boolean isRecording() {
        return recordStarted;
    }

    @Override
    public boolean isRecordPaused() {
        return recordStarted && recordPaused;
    }

    /**
     * Example: recordElapsed 3000 plus a segment started at uptime 20000 and read at 21500 gives
     * 4500.
     */
    @Override
    public long getRecordTime() {
        long msec = recordElapsed;
        if (recordStartTime > 0) {
            msec += SystemClock.uptimeMillis() - recordStartTime;
        }
        return msec;
    }

    /**
     * Requires a started session, no outstanding record command, and an active recording, where
     * paused counts as active.
     */
    @Override
    public void pauseRecording() {
        if (started && !recordCommandPending && isRecording()) {
            recordCommandPending = true;
            send(null, new MsgMediaRecord(MsgMediaRecord.ACTION_PAUSE));
        }
    }

    /**
     * A paused recording also counts as recording, so it can be stopped without resuming first.
     */
    @Override
    public void stopRecording() {
        if (started && !recordCommandPending && isRecording()) {
            recordCommandPending = true;
            send(null, new MsgMediaRecord(MsgMediaRecord.ACTION_STOP));
        }
    }

    @Override
    public void playRecording() {
        send(null, new MsgMediaRecord(MsgMediaRecord.ACTION_PLAY));
    }

    @Override
    public boolean isBrushOpened() {
        return brushOpened;
    }

    /**
     * Chooses close or open from the last confirmed state rather than the requested one, and sends
     * nothing while a previous toggle awaits its reply.
     */
    @Override
    public void toggleBrush() {
        if (started && !brushPending) {
            brushPending = true;
            if (brushOpened) {
                send(null, new MsgBrush(MsgBrush.ACTION_REQUEST_CLOSE));
            } else {
                send(null, new MsgBrush(MsgBrush.ACTION_REQUEST_OPEN));
            }
        }
    }

    @Override
    public void clearBrush() {
        send(null, new MsgBrush(MsgBrush.ACTION_CLEAR));
    }

    @Override
    public int getBrushColor() {
        return brushColor;
    }

    @Override
    public boolean isSpotOpened() {
        return spotOpened;
    }

    /**
     * Uses the same pending scheme as toggleBrush, with spotPending and spotOpened.
     */
    @Override
    public void toggleSpot() {
        if (started && !spotPending) {
            spotPending = true;
            if (spotOpened) {
                send(null, new MsgSpot(MsgSpot.ACTION_REQUEST_CLOSE));
            } else {
                send(null, new MsgSpot(MsgSpot.ACTION_REQUEST_OPEN));
            }
        }
    }

    @Override
    public void setSpotGlassMode() {
        send(null, new MsgSpot(MsgSpot.ACTION_GLASS));
    }

    @Override
    public void setSpotShapeMode() {
        send(null, new MsgSpot(MsgSpot.ACTION_SHAPE));
    }

    @Override
    public boolean isDrawingBoardOpened() {
        return drawingBoardOpened;
    }

    /**
     * Uses the same pending scheme as toggleBrush, with the drawing board's flags.
     */
    @Override
    public void toggleDrawingBoard() {
        if (started && !drawingBoardPending) {
            drawingBoardPending = true;
            if (drawingBoardOpened) {
                send(null, new MsgDrawingBoard(MsgDrawingBoard.ACTION_REQUEST_CLOSE));
            } else {
                send(null, new MsgDrawingBoard(MsgDrawingBoard.ACTION_REQUEST_OPEN));
            }
        }
    }

    /**
     * True only while playback is active and the last media opened was a video.
     */
    @Override
    public boolean isVideoPlaying() {
        return mediaPlayStarted && mediaOpen;
    }

    @Override
    public boolean isMediaPlaying() {
        return mediaPlayStarted;
    }

    @Override
    public boolean isMediaPaused() {
        return mediaPlayStarted && mediaPlayPaused;
    }

}

package com.rentevio.whiteboard;

import android.media.projection.MediaProjection;
import android.net.Uri;

/**
 * Contract for the remote side returned by App.getRemoteService(). Here isReady gates the
 * disconnect button, getAddress picks the checked row, setLastServer and disconnect follow dialog
 * actions, and getPosition feeds the record timer.
 */
public interface CastService {

    boolean isLocal();

    void reconnect();

    void disconnect();

    void pausePlayback();

    void nextTrack();

    void previousTrack();

    String getAddress();

    String getServerName();

    void setLastServer(String lastServer);

    void setSourceUri(Uri uri);

    void setMediaUri(Uri uri);

    void setOutputUri(Uri uri);

    void setMediaProjection(MediaProjection mp);

    void setQuality(int quality);

    void setAudioEnabled(boolean audioEnabled);

    void seek(long position);

    void release();

    void reset();

    void open(Uri path);

    void begin();

    boolean isStarted();

    void finish();

    void play();

    void toggle();

    void startCapture();

    void stopCapture();

    long getPosition();

    int getWidth();

    int getHeight();

    boolean isPlaying();

    int getState();

    String getTitle();

    boolean hasAudio();

    boolean isReady();

    boolean isSecure();

    boolean isConnected();

    boolean isActive();

    boolean isMuteSet();

    void setMuted(boolean muted);

    boolean isLooping();

    boolean isFullscreen();

    boolean isMirroring();

    void setPlaybackListener(BrushListener listener);

    void setProgressListener(LifecycleListener listener);

    void setErrorListener(DrawingBoardListener listener);

    void setMediaControlListener(InputController controllerCallback);

    void setRecordListener(StreamController recordCallback);

    void setTouchListener(ConnectionListener listener);

    void setMouseListener(ScreenListener listener);
}

/*
 * Declares the operations the app calls on the remote cast side. It has state queries for
 * recording, media, spot, brush, drawing board and projection, and commands that open files or
 * control those tools. It also has one setter for each listener type so callbacks can be received.
 * Callers get an instance from App.getRemoteService(), which can return null, and they check for
 * null before use.
 */
package com.rentevio.whiteboard;

import android.media.projection.MediaProjection;
import android.net.Uri;

/**
 * Contract for the remote side returned by App.getRemoteService(). Here isSessionStarted gates the
 * disconnect button, getServerName picks the checked row, connectTo and disconnect follow dialog
 * actions, and getRecordTime feeds the record timer.
 */
public interface CastService {

    boolean isRecording();

    void toggleDrawingBoard();

    void disconnect();

    void clearBrush();

    void pauseRecording();

    void stopRecording();

    String getServerName();

    String getHost();

    /**
     * The host comes from one of three places: the host field of a discovered ServerInfo, the host
     * of a scanned tcp URI, or the saved last_server value.
     */
    void connectTo(String host);

    void openDocument(Uri uri);

    void openImage(Uri uri);

    void openAudio(Uri uri);

    void setMediaProjection(MediaProjection mp);

    void setBrushColor(int color);

    void setProjectionEnabled(boolean enabled);

    void seek(long position);

    void toggleBrush();

    void stopMedia();

    void openVideo(Uri uri);

    void toggleSpot();

    boolean isSpotOpened();

    void setSpotGlassMode();

    void playRecording();

    void setSpotShapeMode();

    void resumeMedia();

    void pauseMedia();

    long getRecordTime();

    int getScreenWidth();

    int getScreenHeight();

    boolean isProjecting();

    int getBrushColor();

    String getFtpUrl();

    boolean isMediaPlaying();

    boolean isSessionStarted();

    boolean isRecordPaused();

    boolean isMediaSeekable();

    boolean isDrawingBoardOpened();

    boolean isVideoPlaying();

    void startOrResumeRecording(boolean clientVoice);

    boolean isBrushOpened();

    boolean isMediaPaused();

    boolean isMediaPausable();

    void setBrushListener(BrushListener listener);

    void setLifecycleListener(LifecycleListener listener);

    void setDrawingBoardListener(DrawingBoardListener listener);

    /**
     * MediaControllerCallback is one MediaPlayListener; it passes play, pause, resume, stop and
     * info events to its fragment's controls.
     */
    void setMediaPlayListener(MediaPlayListener listener);

    void setMediaRecordListener(MediaRecordListener listener);

    /**
     * MouseCallback is one SpotListener; its open and close callbacks get this service back and
     * use it to refresh tool state.
     */
    void setSpotListener(SpotListener listener);

    void setScreenListener(ScreenListener listener);
}

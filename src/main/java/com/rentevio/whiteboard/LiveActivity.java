/*
 * Streams the camera to the remote side while a remote session runs. onPostResume registers the
 * activity as the service's lifecycle listener, onSessionStarted hides the placeholder view and
 * starts a CameraStreamer on the surface, and onSessionStopped or onPause stops it. Starting the
 * camera turns screen projection off on the service, and stopping it turns projection back on.
 * Taps on the surface, told apart from drags by the touch slop, ask the streamer to focus. The
 * focus callbacks showFocusAt and showFocusResult move and animate the focus indicator.
 */
package com.rentevio.whiteboard;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rentevio.ik.media.CameraStreamer;
import com.rentevio.ik.media.RecordingListener;

public class LiveActivity extends BaseActivity implements
        SurfaceHolder.Callback,
        View.OnTouchListener,
        LifecycleListener,
        RecordingListener {
    private SurfaceView surfaceView;
    ImageView focusIndicator;
    private View defaultView;
    /**
     * Non-null exactly while streaming; startRecording and stopRecording use it as their guard, so
     * repeated calls do nothing.
     */
    private CameraStreamer recorder;
    private float touchDownX;
    private float touchDownY;
    private float touchSlop;

    private void startRecording() {
        // Starts once and only when the device can stream; projection is switched off first so the
        // service does not project the screen while the camera streams.
        if (recorder == null && CameraStreamer.isAvailable()) {
            CastService remoteService = App.getRemoteService();
            if (remoteService != null) {
                remoteService.setProjectionEnabled(false);
            }
            if (CameraStreamer.isHighResolutionSupported()) {
                // The fourth argument is width x height x 2: 1,843,200 here and 614,400 in the
                // 640x480 branch.
                recorder = new CameraStreamer(1280, 720, 10, 1280 * 720 * 2, surfaceView);
                recorder.configureHighResolution();
            } else {
                recorder = new CameraStreamer(640, 480, 10, 640 * 480 * 2, surfaceView);
                recorder.configureLowResolution();
            }
            // Null while the service is not connected.
            recorder.setMessenger(App.getRemoteClient());
            recorder.setRecordingListener(this);
            recorder.start();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
            CastService remoteService = App.getRemoteService();
            if (remoteService != null) {
                remoteService.setProjectionEnabled(true);
            }
        }
    }

    @Override
    public void showFocusAt(float x, float y) {
        // Centres the indicator on the point: with an 80-pixel-wide indicator, a tap at x 500
        // gives setX(460). The division getWidth() / 2 is integer division.
        focusIndicator.setX(x - focusIndicator.getWidth() / 2);
        focusIndicator.setY(y - focusIndicator.getHeight() / 2);
        focusIndicator.setImageResource(R.drawable.ic_focus_focusing);
        // 缩放
        ObjectAnimator oa = ObjectAnimator.ofFloat(focusIndicator, "xxx",
                focusIndicator.getScaleX(), 1.2f).setDuration(300);
        // Each frame of the 300 ms animation, from the current X scale to 1.2, goes to this
        // listener.
        oa.addUpdateListener(new LivePulseListener(this));

        oa.start();
    }

    @Override
    public void showFocusResult(boolean succeed) {
        focusIndicator.setImageResource(succeed ?
                R.drawable.ic_focus_focused :
                R.drawable.ic_focus_failed);
        // 缩放
        ObjectAnimator oa = ObjectAnimator.ofFloat(focusIndicator, "xxx",
                focusIndicator.getScaleX(), 1.0f).setDuration(300);
        // Animates back toward scale 1.0; LiveAnimatorListener also receives the animator's
        // lifecycle events.
        oa.addUpdateListener(new LiveScaleListener(this));
        oa.addListener(new LiveAnimatorListener(this));

        oa.start();
    }

    @Override
    public void onSessionStarted() {
        defaultView.setVisibility(View.INVISIBLE);
        startRecording();
    }

    @Override
    public void onSessionStopped() {
        defaultView.setVisibility(View.VISIBLE);
        stopRecording();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保持屏幕常亮并全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Adds layout-fullscreen system UI flags on top of the window flags set before
        // super.onCreate.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_live);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceView.setOnTouchListener(this);
        surfaceView.getHolder().addCallback(this);
        focusIndicator = (ImageView) findViewById(R.id.focusIndicator);
        defaultView = findViewById(R.id.defaultView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            // Detaches before stopping, so a session event cannot restart streaming while the
            // activity is paused.
            remoteService.setLifecycleListener(null);
        }
        stopRecording();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            // Registered only once resume completes; onPause removes it again.
            remoteService.setLifecycleListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                // Read on every press from the view's context; the value is scaled to screen
                // density.
                touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;
                // A release within the slop counts as a tap. For example, down at (100,100) and up
                // at (103,104) gives a distance of 5, which focuses when the slop is 16 pixels.
                if (Math.sqrt(dx * dx + dy * dy) < touchSlop && recorder != null) {
                    recorder.focusOnTouch(event);
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the matching ACTION_UP coming to
        // this listener.
        return true;
    }

    @Override
    protected void onContentHidden() {
    }

    /**
     * Registered in onCreate but not acted on; the streamer is given the SurfaceView itself.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}

/*
 * Shows a playback control bar for media played by the remote service and passes the user's
 * actions to it. When the service is ready, the fragment registers its callback object, sets the
 * buttons from the service's playing, paused, seekable and pausable state, and shows or hides the
 * bar; onPause removes the callback. The bar slides by its own height and fades over 250 ms, using
 * offsets measured in a one-time pre-draw pass. Each change is reported to a ControlListener
 * parent fragment or activity. A seek is sent only when the user releases the seek bar.
 */
package com.rentevio.whiteboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 媒体播放控制Fragment
 */
public class MediaControllerFragment extends AppServiceFragment implements
        View.OnClickListener,
        ViewTreeObserver.OnPreDrawListener,
        SeekBar.OnSeekBarChangeListener {
    private ViewGroup rootView;
    private View controlBar;        //控制条
    SeekBar seekBar;         //进度条
    TextView timeText;       //时间
    ImageView playButton;    //播放、暂停
    private ImageView closeButton;   //关闭
    /**
     * Set by onPreDraw; until then both are 0, so an animation run earlier does not move the bar.
     */
    private float shownY;             //控制条显示时的Y
    private float hiddenY;            //控制条隐藏时的Y
    /**
     * Starts false even though onCreateView makes the bar invisible, so the first showControls
     * only makes it visible without animating.
     */
    private boolean controlsHidden;   //控制条已经隐藏

    /**
     * True between start and stop of a seek bar drag.
     */
    boolean trackingTouch;   //移动进度条中

    /**
     * 媒体控制回调
     */
    private MediaPlayListener playbackListener = new MediaControllerCallback(this);

    /**
     * 显示控制条（及进度条）
     */
    final void showControls() {
        controlBar.setVisibility(View.VISIBLE);
        if (controlsHidden) {
            controlsHidden = false;
            ObjectAnimator ma = ObjectAnimator.ofFloat(controlBar, "y", hiddenY, shownY);
            ObjectAnimator aa = ObjectAnimator.ofFloat(controlBar, "alpha", 0.0f, 1.0f);
            AnimatorSet as = new AnimatorSet();
            as.setInterpolator(new AccelerateDecelerateInterpolator());
            as.setDuration(250);
            as.playTogether(ma, aa);
            as.start();
            // 通知上层
            Fragment parent = getParentFragment();
            // The parent fragment takes priority; the activity is told only when no
            // ControlListener parent exists.
            if (parent != null && parent instanceof ControlListener) {
                ((ControlListener) parent).onControlsShown();
            } else if (getActivity() instanceof ControlListener) {
                ((ControlListener) getActivity()).onControlsShown();
            }
        }
    }

    /**
     * 隐藏控制条（及进度条）
     */
    final void hideControls() {
        if (!controlsHidden) {
            controlsHidden = true;
            // Slides down by one bar height while fading out; the bar stays VISIBLE with alpha 0.
            ObjectAnimator ma = ObjectAnimator.ofFloat(controlBar, "y", shownY, hiddenY);
            ObjectAnimator aa = ObjectAnimator.ofFloat(controlBar, "alpha", 1.0f, 0.0f);
            AnimatorSet as = new AnimatorSet();
            as.setInterpolator(new AccelerateDecelerateInterpolator());
            as.setDuration(250);
            as.playTogether(ma, aa);
            as.start();
            // 通知上层
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof ControlListener) {
                ((ControlListener) parent).onControlsHidden();
            } else if (getActivity() instanceof ControlListener) {
                ((ControlListener) getActivity()).onControlsHidden();
            }
        }
    }

    /**
     * 格式化时间（返回格式：13:45或10:13:45）
     */
    public static String formatTime(long millis) {
        // Example: 3,723,000 ms gives s 3723, ss 3, mm 2, hh 1 and "01:02:03"; 105,000 ms gives
        // "01:45". Leftover milliseconds are dropped.
        int s = (int) (millis / 1000L);
        int ss = s % 60;
        int mm = (s / 60) % 60;
        int hh = s / 3600;
        return hh > 0
                // 10:13:45
                ? String.format(Locale.US, "%02d:%02d:%02d", hh, mm, ss).toString()
                // 13:45
                : String.format(Locale.US, "%02d:%02d", mm, ss).toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Display width greater than height picks the tablet layout; the choice is made each time
        // the view is created.
        if (metrics.widthPixels > metrics.heightPixels) {
            // 横屏
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_media_controller_tablet, container, false);
        } else {
            // 竖屏
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_media_controller, container, false);
        }
        rootView.getViewTreeObserver().addOnPreDrawListener(this);
        // The layout's first child must be the control bar that holds the seekBar, time, play and
        // close views.
        controlBar = rootView.getChildAt(0);
        // Stays hidden until onServiceReady knows whether media is playing.
        controlBar.setVisibility(View.INVISIBLE);

        seekBar = (SeekBar) controlBar.findViewById(R.id.seekBar);
        timeText = (TextView) controlBar.findViewById(R.id.time);
        playButton = (ImageView) controlBar.findViewById(R.id.play);
        closeButton = (ImageView) controlBar.findViewById(R.id.close);

        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        return rootView;
    }

    @Override
    protected void onServiceReady(CastService remoteService) {
        super.onServiceReady(remoteService);
        remoteService.setMediaPlayListener(playbackListener);
        if (remoteService.isMediaPlaying()) {
            // Paused media shows the play icon and running media the pause icon; seeking and
            // pausing are enabled only as the media allows.
            playButton.setImageResource(remoteService.isMediaPaused()
                    ? R.drawable.btn_play : R.drawable.btn_pause);
            seekBar.setEnabled(remoteService.isMediaSeekable());
            playButton.setEnabled(remoteService.isMediaPausable());
            showControls();
        } else {
            playButton.setImageResource(R.drawable.btn_play);
            seekBar.setEnabled(false);
            playButton.setEnabled(false);
            hideControls();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            CastService remoteService = App.getRemoteService();
            // Stop is sent only while something plays; with no service the click is ignored.
            if (remoteService != null && remoteService.isMediaPlaying()) {
                remoteService.stopMedia();
            }
        } else if (id == R.id.play) {
            CastService remoteService = App.getRemoteService();
            if (remoteService != null) {
                // Toggles the state: paused media resumes, anything else pauses.
                if (remoteService.isMediaPaused()) {
                    remoteService.resumeMedia();
                } else {
                    remoteService.pauseMedia();
                }
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        // Waits for a pass with a measured height, then stops listening. For example, a 120 px bar
        // gives shownY 0 and hiddenY 120. Returning true lets drawing proceed.
        if (controlBar.getHeight() > 0) {
            rootView.getViewTreeObserver().removeOnPreDrawListener(this);
            shownY = 0;
            hiddenY = controlBar.getHeight();
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        trackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        trackingTouch = false;
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            // Seeks to the bar's progress only on release, so one drag sends one request.
            remoteService.seek(seekBar.getProgress());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            // Removes the callback registered in onServiceReady, so the service stops calling into
            // a paused fragment.
            remoteService.setMediaPlayListener(null);
        }
    }
}

package com.rentevio.whiteboard;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class MediaRecordFragment extends AppServiceFragment implements View.OnClickListener {

    private ImageView pauseButton;
    private ImageView recordButton;
    private ImageView enableAudioButton;

    TextView timeText;

    Handler handler;
    private MediaRecordListener recordListener = new MediaRecordCallback(this);

    private boolean isAudioEnabled() {
        return App.getPreferences().getBoolean("enable_audio", true);
    }

    final void updateRecordState() {
        CastService service = App.getRemoteService();
        if (service != null) {
            if (service.isRecording()) {
                recordButton.setImageResource(R.drawable.btn_record_stop);
                pauseButton.setImageResource(service.isRecordPaused() ? R.drawable.btn_record_resume : R.drawable.btn_record_pause);
                enableAudioButton.setEnabled(false);

                handler.post(timeTicker);
                if (service.isRecordPaused()) {
                    if (timeText.getAnimation() == null) {
                        timeText.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.flash));
                    }
                } else {
                    if (timeText.getAnimation() != null)
                        timeText.clearAnimation();
                }
            } else {
                recordButton.setImageResource(R.drawable.btn_record);
                pauseButton.setImageResource(R.drawable.btn_record_resume);
                enableAudioButton.setEnabled(true);

                handler.removeCallbacks(timeTicker);
                timeText.setText("");
                if (timeText.getAnimation() != null) {
                    timeText.clearAnimation();
                }
            }
        }
    }

    private void setAudioEnabled(boolean enabled) {
        App.getPreferences().edit().putBoolean("enable_audio", enabled).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_record, container, false);
        timeText = (TextView) view.findViewById(R.id.time);
        pauseButton = (ImageView) view.findViewById(R.id.pause);
        recordButton = (ImageView) view.findViewById(R.id.record);
        enableAudioButton = (ImageView) view.findViewById(R.id.enableAudio);
        enableAudioButton.setImageResource(isAudioEnabled() ? R.drawable.btn_mic_open : R.drawable.btn_mic_close);
        pauseButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        enableAudioButton.setOnClickListener(this);

        handler = getHandler();
        return view;
    }

    @Override
    protected void onServiceReady(CastService service) {
        super.onServiceReady(service);
        service.setMediaRecordListener(recordListener);
        updateRecordState();
    }

    private Runnable timeTicker = new RecordTimerTask(this);

    @Override
    public void onClick(View v) {
        if (v == pauseButton) {
            CastService service = App.getRemoteService();
            if (service != null) {
                if (service.isRecordPaused()) {
                    service.startOrResumeRecording(isAudioEnabled());
                } else if (service.isRecording()) {
                    service.pauseRecording();
                    // pause
                } else {
                    service.playRecording();
                }
            }
        } else if (v == recordButton) {
            CastService service = App.getRemoteService();
            if (service != null) {
                if (service.isRecording()) {
                    service.stopRecording();
                    // stop
                } else {
                    // start
                    if (isAudioEnabled() && !App.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_denied, Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    service.startOrResumeRecording(isAudioEnabled());
                }
            }
        } else if (v == enableAudioButton) {
            if (isAudioEnabled()) {
                setAudioEnabled(false);
                enableAudioButton.setImageResource(R.drawable.btn_mic_close);

            } else {
                setAudioEnabled(true);
                enableAudioButton.setImageResource(R.drawable.btn_mic_open);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timeTicker);
        if (timeText.getAnimation() != null) {
            timeText.clearAnimation();
        }
    }
}

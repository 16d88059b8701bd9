/*
 * Passes media playback events from the remote service to MediaControllerFragment's views. Every
 * event is ignored while the fragment is not added and resumed. Start and stop show or hide the
 * control bar, pause and resume swap the play button icon, and info updates the seek bar and time
 * text.
 */
package com.rentevio.whiteboard;

class MediaControllerCallback implements MediaPlayListener {

    final MediaControllerFragment fragment;

    /**
     * @param fragment the MediaControllerFragment to be attached
     */
    MediaControllerCallback(MediaControllerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMediaPlayStarted() {
        if (fragment.isReady()) {
            fragment.showControls();
            fragment.playButton.setImageResource(R.drawable.btn_pause);
        }
    }

    @Override
    public void onMediaPlayInfo(long position, long duration, boolean seekable, boolean playable) {
        if (fragment.isReady()) {
            if (duration > 0) {
                // Max is set only when it differs. Duration is cast to int, so values above
                // Integer.MAX_VALUE wrap.
                if (fragment.seekBar.getMax() != duration) {
                    fragment.seekBar.setMax((int) duration);
                }
                // While the user drags the seek bar, progress is left alone so the thumb does not
                // jump away from the finger.
                if (!fragment.trackingTouch) {
                    fragment.seekBar.setProgress((int) position);
                }
                fragment.seekBar.setEnabled(seekable);
            } else {
                // With zero or negative duration the bar is reset and disabled, but the text still
                // shows both times.
                fragment.seekBar.setProgress(0);
                fragment.seekBar.setEnabled(false);
            }
            fragment.playButton.setEnabled(playable);
            fragment.timeText.setText(MediaControllerFragment.formatTime(position) + "/"
                    + MediaControllerFragment.formatTime(duration));
        }
    }

    @Override
    public void onMediaPlayPaused() {
        if (fragment.isReady()) {
            fragment.playButton.setImageResource(R.drawable.btn_play);
        }
    }

    @Override
    public void onMediaPlayResumed() {
        if (fragment.isReady()) {
            fragment.playButton.setImageResource(R.drawable.btn_pause);
        }
    }

    @Override
    public void onMediaPlayStopped() {
        if (fragment.isReady()) {
            fragment.hideControls();
            fragment.playButton.setImageResource(R.drawable.btn_play);
        }
    }
}

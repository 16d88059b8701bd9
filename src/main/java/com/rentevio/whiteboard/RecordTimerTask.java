package com.rentevio.whiteboard;

class RecordTimerTask implements Runnable {

    final MediaRecordFragment fragment;

    /**
     * @param fragment the MediaRecordFragment to be attached
     */
    RecordTimerTask(MediaRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CastService remoteService = App.getRemoteService();
        if (remoteService != null) {
            fragment.timeText.setText(MediaControllerFragment.formatTime(remoteService.getRecordTime()));
        }
        // Reposts itself every 250 ms even without a service; the owner must remove it from
        // handler to stop it.
        fragment.handler.postDelayed(this, 250);
    }
}

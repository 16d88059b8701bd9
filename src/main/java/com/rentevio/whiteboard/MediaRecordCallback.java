package com.rentevio.whiteboard;

import android.support.design.widget.Snackbar;

class MediaRecordCallback implements MediaRecordListener {

    final MediaRecordFragment fragment;

    /**
     * @param fragment the MediaRecordFragment to be attached
     */
    MediaRecordCallback(MediaRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRecordStarted() {
        // Every record event only refreshes the record state, and only while isReady().
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void onRecordPaused() {
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void onRecordResumed() {
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void onRecordStopped() {
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void onRecordFailed() {
        if (fragment.isReady()) {
            // onRecordFailed() is the failure case: state is refreshed and a record_fail snackbar shows
            // on the activity's content view.
            fragment.updateRecordState();
            Snackbar.make(fragment.getActivity().findViewById(android.R.id.content),
                    R.string.record_fail, Snackbar.LENGTH_SHORT).show();
        }
    }
}

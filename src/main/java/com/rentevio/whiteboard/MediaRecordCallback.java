package com.rentevio.whiteboard;

import android.support.design.widget.Snackbar;

class MediaRecordCallback implements StreamController {

    final MediaRecordFragment fragment;

    /**
     * @param fragment the MediaRecordFragment to be attached
     */
    MediaRecordCallback(MediaRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void start() {
        // Every record event only refreshes the record state, and only while isReady().
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void stop() {
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void pause() {
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void resume() {
        if (fragment.isReady()) {
            fragment.updateRecordState();
        }
    }

    @Override
    public void release() {
        if (fragment.isReady()) {
            // release() counts as a failure: state is refreshed and a record_fail snackbar shows
            // on the activity's content view.
            fragment.updateRecordState();
            Snackbar.make(fragment.getActivity().findViewById(android.R.id.content),
                    R.string.record_fail, Snackbar.LENGTH_SHORT).show();
        }
    }
}

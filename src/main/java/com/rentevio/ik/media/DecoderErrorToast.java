/*
 * Runnable that shows the short decoder-error toast; LiveStreamPlayer posts it to the main looper
 * when decoding fails.
 */
package com.rentevio.ik.media;

import android.widget.Toast;

import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.R;

class DecoderErrorToast implements Runnable {
    final LiveStreamPlayer owner;

    DecoderErrorToast(LiveStreamPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(App.getInstance(), R.string.decoder_error, Toast.LENGTH_SHORT).show();
    }

}

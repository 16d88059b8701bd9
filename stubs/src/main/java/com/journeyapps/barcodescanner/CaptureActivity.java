package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for zxing-android-embedded's CaptureActivity (the camera scan screen). It has no camera
 * or decoder, so it finishes at once with RESULT_CANCELED; a scan result is handed in as
 * RESULT_OK with the extra "SCAN_RESULT".
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

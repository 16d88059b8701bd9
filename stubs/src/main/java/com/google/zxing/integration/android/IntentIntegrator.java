package com.google.zxing.integration.android;

import android.content.Intent;

import android.support.v4.app.Fragment;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Stand-in for zxing's IntentIntegrator (zxing-android-embedded flavour): starts the capture
 * activity for a result and reads the scanned text back.
 */
public class IntentIntegrator {

    private static final int REQUEST_CODE = 0xC0DE;

    private final Fragment fragment;
    private Class<?> captureActivity = CaptureActivity.class;
    private boolean orientationLocked = true;

    private IntentIntegrator(Fragment fragment) {
        this.fragment = fragment;
    }

    public static IntentIntegrator forSupportFragment(Fragment fragment) {
        return new IntentIntegrator(fragment);
    }

    public IntentIntegrator setCaptureActivity(Class<?> captureActivity) {
        this.captureActivity = captureActivity;
        return this;
    }

    public IntentIntegrator setOrientationLocked(boolean locked) {
        orientationLocked = locked;
        return this;
    }

    /** The result comes back to the fragment under request code 0xC0DE. */
    public void initiateScan() {
        // No intent flags are added here, while zxing's IntentIntegrator adds
        // FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET to the scan intent.
        Intent intent = new Intent(fragment.getActivity(), captureActivity);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_ORIENTATION_LOCKED", orientationLocked);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Null for another request; contents null when the scan was cancelled. */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == android.app.Activity.RESULT_OK && intent != null) {
            // Only SCAN_RESULT is read here, while zxing's IntentIntegrator also reads the format,
            // raw bytes, orientation and error-correction level.
            return new IntentResult(intent.getStringExtra("SCAN_RESULT"));
        }
        return new IntentResult(null);
    }
}

package com.b.b.e.a;

import android.content.Intent;

import android.support.v4.app.Fragment;

/**
 * Stand-in for zxing's IntentIntegrator (zxing-android-embedded flavour) under the minified name the
 * code uses: starts the capture activity for a result and reads the scanned text back.
 */
public class a_2 {

    private static final int REQUEST_CODE = 0xC0DE;

    private final Fragment fragment;
    private Class<?> captureActivity = CaptureActivity.class;
    private boolean orientationLocked = true;

    private a_2(Fragment fragment) {
        this.fragment = fragment;
    }

    /** forSupportFragment. */
    public static a_2 a(Fragment fragment) {
        return new a_2(fragment);
    }

    /** setCaptureActivity. */
    public a_2 a(Class<?> captureActivity) {
        this.captureActivity = captureActivity;
        return this;
    }

    /** setOrientationLocked. */
    public a_2 a(boolean locked) {
        orientationLocked = locked;
        return this;
    }

    /** initiateScan: the result comes back to the fragment under request code 0xC0DE. */
    public void c() {
        Intent intent = new Intent(fragment.getActivity(), captureActivity);
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_ORIENTATION_LOCKED", orientationLocked);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /** parseActivityResult: null for another request; contents null when the scan was cancelled. */
    public static b a(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == android.app.Activity.RESULT_OK && intent != null) {
            return new b(intent.getStringExtra("SCAN_RESULT"));
        }
        return new b(null);
    }
}

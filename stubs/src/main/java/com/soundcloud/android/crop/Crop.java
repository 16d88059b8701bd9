package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import android.support.v4.app.Fragment;

/**
 * Stand-in for android-crop's Crop: starts the crop screen for a result (REQUEST_CROP) with the
 * source as data and the destination as EXTRA_OUTPUT.
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    /** The crop screen's result code when it failed. */
    public static final int RESULT_ERROR = 404;

    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public void start(Context context, Fragment fragment) {
        cropIntent.setClass(context, CropImageActivity.class);
        fragment.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}

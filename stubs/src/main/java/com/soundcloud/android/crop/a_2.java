package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import android.support.v4.app.Fragment;

/**
 * Stand-in for android-crop's Crop under the minified name the code uses: starts the crop screen
 * for a result (request 6709) with the source as data and the destination as EXTRA_OUTPUT.
 */
public class a_2 {

    private static final int REQUEST_CROP = 6709;

    private final Intent cropIntent;

    private a_2(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /** of. */
    public static a_2 a(Uri source, Uri destination) {
        return new a_2(source, destination);
    }

    /** start(context, fragment). */
    public void a(Context context, Fragment fragment) {
        cropIntent.setClass(context, CropImageActivity.class);
        fragment.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}

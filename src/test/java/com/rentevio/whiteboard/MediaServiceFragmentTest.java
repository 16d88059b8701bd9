package com.rentevio.whiteboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.rentevio.ik.msg.MsgFile;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceFragmentTest extends ServerTestBase {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startAndConnect();
    }

    /**
     * The media store's scan, which a camera intent's file:// output goes through for an app targeting an API
     * below 30 (Robolectric has no media store): the file's row is the file itself here.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Whatever the method, it answers with the scanned path itself as a file Uri in
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The remaining operations are no-ops returning null or 0; the test only needs call.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Test
    public void photoIsTurnedUprightCroppedAndSentToThePc() throws Exception {
        // Registered before the camera tap, so it is in place when the camera result is handled.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app takes a 64x32 picture with the phone held upright: EXIF says turn it 90 degrees.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64x32 picture, JPEG at quality 90.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The result intent is null, so the app has to read the picture from the output file it
        // chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Runs the crop library's screen to completion on the app's crop intent; its result code
        // and intent are then delivered back to the app.
        ShadowActivity cropScreen = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        shadowOf(activity).receiveResult(crop, cropScreen.getResultCode(), cropScreen.getResultIntent());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

        // Chunk messages are passed over up to the open, which must mark an image.
        assertEquals(MsgFile.RES_TYPE_IMAGE, nextFileOpen().resType);
        File received = new File(server.dir, photo.getName());
        // Waits until the copy at the server is as long as the cropped file, then compares their
        // bytes.
        TestSupport.waitFor("the photo at the PC", () -> received.length() == cropped.length(), 5000);
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(received.toPath()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(received.getPath(), size);
        // Width and height are swapped from the 64x32 original, because the 90-degree EXIF
        // rotation was applied.
        assertEquals(32, size.outWidth);
        assertEquals(64, size.outHeight);
    }
}

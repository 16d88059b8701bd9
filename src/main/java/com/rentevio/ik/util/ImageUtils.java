/*
 * Image helpers. readPictureDegree gives the EXIF rotation, decodeBitmap loads a file at a size
 * that fits the screen, rotateBitmap turns a bitmap, saveBitmap writes it out and recycleBitmap
 * frees it. The decode and rotate steps catch OutOfMemoryError and fall back to null or to the
 * input bitmap, so callers must handle both outcomes.
 */
package com.rentevio.ik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;

import com.c.device.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：读取EXIF旋转角度、解码、旋转、保存、回收
 */
public class ImageUtils {

    /**
     * 读取图片EXIF中的旋转角度(0, 90, 180, 270)，读取失败时为0
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three plain rotations are mapped; mirrored orientations and the
            // ORIENTATION_NORMAL default fall through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decodes the file scaled down by powers of two until its longer side fits the screen's
     * longer side; null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(Context context, File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels. For an unreadable file they are -1, so the loop below keeps sampleSize at 1
        // and the second decode returns null.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        Point screenSize = DisplayUtils.getScreenSize(context);
        int maxSide = Math.max(screenSize.x, screenSize.y);
        int sampleSize = 1;
        // Example: a 4000x3000 image on a 1920x1080 screen. 4000/1 and 4000/2 both exceed 1920,
        // but 4000/4 = 1000 does not, so sampleSize is 4 and the bitmap comes out about 1000x750.
        // The maxSide check stops a zero screen size from looping forever.
        while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        // The same options object is reused, so this second call decodes real pixels at the sample
        // size just chosen.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 旋转图片，失败时返回原图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            // On success, the input bitmap is left as is and the caller still owns it. On
            // OutOfMemoryError the input itself comes back, so compare the two before recycling
            // the original.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * 保存图片到 dir/name（覆盖已有文件），失败时返回null
     */
    public static File saveBitmap(Bitmap bitmap, File dir, String name, Bitmap.CompressFormat format) {
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 matters only for lossy formats. A false from compress yields null, just
            // as an IOException does.
            return bitmap.compress(format, 90, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path. An error while closing is dropped because the
            // return value is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Accepts null and already recycled bitmaps, so it can be called more than once on the same
     * bitmap.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

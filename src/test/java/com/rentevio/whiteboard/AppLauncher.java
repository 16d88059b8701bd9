/*
 * Creates MainActivity under Robolectric with native graphics, renders its window into a bitmap
 * and saves it as a PNG, as one JUnit test that Maven or main can run. A failure shows as a failed
 * test or a nonzero exit code.
 */
package com.rentevio.whiteboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric): App, then the manifest's LAUNCHER activity, and writes a
 * PNG of the screen to target/screenshots/main.png. Run: mvn -q test -Dtest=AppLauncher
 * (-Dlauncher.qualifiers=land for the whiteboard screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Empty by default, which leaves Robolectric's default configuration; set before the
        // activity is built so its resources follow the qualifiers.
        String qualifiers = System.getProperty("launcher.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // Wi-Fi and the service are set up before MainActivity is created.
        TestSupport.useLoopbackWifi();
        TestSupport.bindService();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Measured exactly at its current laid-out size; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view tree of the window onto the bitmap.
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // Creates target/screenshots under the working directory; if that fails, the stream below
        // throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + activity.getClass().getName() + ", screen written to " + out.getAbsolutePath());
    }

    public static void main(String[] args) {
        // Running only this method through JUnitCore keeps the Robolectric runner and its Android
        // environment, which a plain call to run() would lack.
        Result result = new JUnitCore().run(Request.method(AppLauncher.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 0 on success, 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

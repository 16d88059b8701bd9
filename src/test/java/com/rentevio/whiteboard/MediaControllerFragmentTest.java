/*
 * Robolectric test that plays a video on the PC from the phone and drives the media controller
 * panel, with the PcServer from ServerTestBase at the far end. Opening a file through FileViewer
 * sends MsgOpenURL; the test then waits for the seek bar and time label to show playback, taps
 * play twice, drags the bar and taps close. Each step checks the MsgMediaPlay the server gets and
 * then the CastService state the reply sets. The steps must run in this order, because each one
 * starts from the playback state the step before it left.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentevio.ik.filemanager.FileViewer;
import com.rentevio.ik.msg.MsgFile;
import com.rentevio.ik.msg.MsgMediaPlay;
import com.rentevio.ik.msg.MsgOpenURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaControllerFragmentTest extends ServerTestBase {
    /**
     * Clicks the view and returns the next MsgMediaPlay the server gets within 3 s, or null if
     * none arrives, in which case the caller's .action throws.
     */
    private MsgMediaPlay click(View view) throws InterruptedException {
        view.performClick();
        return server.poll(MsgMediaPlay.class, 3000);
    }

    @Test
    public void mediaOpenedOnThePcShowsProgressAndIsPausedSeekedAndClosed() throws Exception {
        File video = new File(TestSupport.tempDir("media"), "clip.mp4");
        // A 1000-byte file of zeros; the test only checks messages and UI, not the bytes.
        Files.write(video.toPath(), new byte[1000]);
        MainActivity activity = TestSupport.startAndConnect();
        CastService service = App.getRemoteService();
        // "Open with" this app, as a file manager does.
        Robolectric.buildActivity(FileViewer.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(video))).setup();
        MsgOpenURL open = next(MsgOpenURL.class);
        assertEquals(MsgFile.RES_TYPE_MEDIA, open.type);

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        TextView time = activity.findViewById(R.id.time);
        // The bar counts milliseconds: a max of 60000 is a 60 s clip, which the label shows as
        // 01:00, and progress of at least 1000 means a second of playback has been reported.
        TestSupport.waitFor("the progress", () -> seekBar.getProgress() >= 1000, 5000);
        assertEquals(60000, seekBar.getMax());
        assertTrue(seekBar.isEnabled());
        assertTrue(time.getText().toString().matches("00:0\\d/01:00"));
        // The bar's parent container, which holds the controls, must be shown.
        assertEquals(View.VISIBLE, ((View) seekBar.getParent()).getVisibility());

        View play = activity.findViewById(R.id.play);
        // The play button toggles: the first tap sends PAUSE, the second RESUME, and each waits
        // for CastService to follow the reply.
        assertEquals(MsgMediaPlay.ACTION_PAUSE, click(play).action);
        TestSupport.waitFor("the pause", service::isMediaPaused, 5000);
        assertEquals(MsgMediaPlay.ACTION_RESUME, click(play).action);
        TestSupport.waitFor("the resume", () -> !service.isMediaPaused(), 5000);

        // A drag of the thumb to the middle of the bar seeks there once the finger lifts.
        float y = seekBar.getHeight() / 2f;
        // The middle of the track: left padding plus half the width between the paddings, e.g.
        // width 320 with 16 padding each side gives 16 + 144 = 160.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        // A stroke that starts and ends at the same point, so it is a press and a release at the
        // middle of the bar.
        new Gestures().stroke(seekBar, x, y, x, y);
        MsgMediaPlay seek = server.poll(MsgMediaPlay.class, 3000);
        assertEquals(MsgMediaPlay.ACTION_SEEK, seek.action);
        // The position is 1000 times the bar's millisecond scale: half of 60000 is 30000, sent as
        // 30000000, give or take 1000000.
        assertEquals(30000000, seek.position, 1000000);
        // When the reply comes back, the bar jumps to within 2000 ms of the new position.
        TestSupport.waitFor("the new position", () -> Math.abs(seekBar.getProgress() - 30000) <= 2000, 5000);

        // Close sends STOP, and the service then reports that nothing is playing.
        assertEquals(MsgMediaPlay.ACTION_STOP, click(activity.findViewById(R.id.close)).action);
        TestSupport.waitFor("the stop", () -> !service.isMediaPlaying(), 5000);
    }
}

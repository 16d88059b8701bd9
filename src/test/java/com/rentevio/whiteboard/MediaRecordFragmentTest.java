/*
 * Tests the media recording panel in landscape, with AudioRecord replaced by the Microphone shadow
 * so that recording produces a real tone. setUp connects and opens the panel, and each test taps
 * its buttons and reads the MsgMediaRecord the server gets. The test then checks CastService's
 * recording state, the time label and the voice.aac file the server writes. With RECORD_AUDIO
 * granted, the voice grows only while not paused and forms valid ADTS frames. Without it, only a
 * silent recording starts, and a failure state from the server ends it.
 */
package com.rentevio.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.view.View;
import android.widget.TextView;

import com.rentevio.ik.msg.MsgMediaRecord;
import com.rentevio.ik.msg.MsgMediaRecordState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = MediaRecordFragmentTest.Microphone.class)
public class MediaRecordFragmentTest extends ServerTestBase {
    /**
     * The microphone: a 440 Hz tone, read no faster than it plays. It stands in for ShadowAudioRecord, whose
     * minimum buffer (22050 bytes at 44.1 kHz) is no whole number of stereo frames, which AudioRecord refuses.
     */
    @Implements(AudioRecord.class)
    public static class Microphone {
        /**
         * Set when native_release runs while a read is in progress. It is static because each
         * AudioRecord gets its own shadow and the test reads the flag through the class, and
         * volatile because release and read run on different threads.
         */
        static volatile boolean releasedInRead;
        /**
         * Sample counter kept across reads so the sine wave continues from one buffer to the next;
         * it counts every 16-bit sample, whatever its channel.
         */
        private int n;
        /**
         * True only while native_read_in_byte_array runs; native_release reads it from another
         * thread.
         */
        private volatile boolean reading;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A quarter second of 16-bit audio. At 44100 Hz stereo, 44100 / 4 = 11025, times 2
            // channels times 2 bytes gives 44100 bytes, a whole 11025 frames.
            return sampleRate / 4 * channels * 2;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Starting always succeeds, so the recorder goes straight to reading.
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
            reading = true;
            // Writes little-endian 16-bit samples, two bytes per step, and stops before an odd
            // trailing byte.
            for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                // An amplitude of 8000 out of a possible 32767 keeps the tone well below clipping.
                short v = (short) (8000 * Math.sin(n * Math.PI * 440 / 44100));
                data[i] = (byte) v;
                data[i + 1] = (byte) (v >> 8);
            }
            try {
                // About 176 bytes of stereo 16-bit audio play per millisecond (44100 × 4 / 1000 ≈
                // 176.4), so a read lasts as long as its audio; e.g. 44100 bytes sleep 250 ms.
                Thread.sleep(size / 176);
            } catch (InterruptedException e) {
                // An interrupted read returns no bytes; the finally block clears reading on every
                // path.
                return 0;
            } finally {
                reading = false;
            }
            return size;
        }

        @Implementation
        protected void native_release() {
            // The OR keeps the flag true once any release has overlapped a read.
            releasedInRead |= reading;
        }
    }

    private CastService service;
    private View panel;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = TestSupport.startAndConnect();
        service = App.getRemoteService();
        activity.findViewById(R.id.recordMedia).performClick();
        panel = activity.findViewById(R.id.mediaRecorder);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /**
     * Clicks a panel button and returns the next MsgMediaRecord within 3 s, or null.
     */
    private MsgMediaRecord click(int id) throws InterruptedException {
        panel.findViewById(id).performClick();
        return server.poll(MsgMediaRecord.class, 3000);
    }

    private long voiceBytes() {
        // File.length is 0 while the server has not yet created the file.
        return new File(server.dir, "voice.aac").length();
    }

    @Test
    public void recordsWithThePhonesVoiceAndPausesResumesStops() throws Exception {
        // The grant must come before the record tap: without it nothing is sent, as the second
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MsgMediaRecord start = click(R.id.record);
        assertEquals(MsgMediaRecord.ACTION_START, start.action);
        // With the permission granted, the request asks for the phone's voice.
        assertTrue(start.enableClientVoice);
        TestSupport.waitFor("the recording to start", service::isRecording, 5000);
        TestSupport.idle(3000);
        TextView time = panel.findViewById(R.id.time);
        assertEquals("00:02", time.getText().toString());
        // The server must receive more than 4000 bytes of encoded voice within 10 s.
        TestSupport.waitFor("voice at the server", () -> voiceBytes() > 4000, 10000);

        assertEquals(MsgMediaRecord.ACTION_PAUSE, click(R.id.pause).action);
        TestSupport.waitFor("the pause", service::isRecordPaused, 5000);
        // Lets audio already on its way when the pause took effect arrive before the baseline is
        // taken.
        Thread.sleep(300);
        long voice = voiceBytes();
        long position = service.getRecordTime();
        // For 2 s of paused time, neither the file size nor the record time may change, and the
        // label must show the frozen position in formatTime's form.
        TestSupport.idle(2000);
        Thread.sleep(300);
        assertEquals("no voice while paused", voice, voiceBytes());
        assertEquals(position, service.getRecordTime());
        assertEquals(MediaControllerFragment.formatTime(position), time.getText().toString());

        assertEquals(MsgMediaRecord.ACTION_RESUME, click(R.id.pause).action);
        TestSupport.waitFor("the resume", () -> !service.isRecordPaused(), 5000);
        // The record button toggles, so this second tap sends STOP; the label then clears.
        assertEquals(MsgMediaRecord.ACTION_STOP, click(R.id.record).action);
        TestSupport.waitFor("the stop", () -> !service.isRecording(), 5000);
        assertEquals("", time.getText().toString());
        // The microphone must not be released while the record thread is still inside a read.
        assertFalse("the microphone released while the record thread read it", Microphone.releasedInRead);

        // voice.aac is a chain of ADTS frames: each starts with the sync word 0xFFF and gives its length.
        byte[] aac = Files.readAllBytes(new File(server.dir, "voice.aac").toPath());
        int frames = 0;
        // Each header holds a 12-bit sync (byte 0 and the top nibble of byte 1) and a 13-bit frame
        // length that includes the header: the low 2 bits of byte 3, all of byte 4 and the top 3
        // bits of byte 5. E.g. 0x01, 0x20, 0x40 give 2048 + 256 + 2 = 2306 bytes. A misaligned
        // frame fails the sync check.
        for (int at = 0; at < aac.length; frames++) {
            assertEquals(0xfff, (aac[at] & 0xff) << 4 | (aac[at + 1] & 0xf0) >> 4);
            at += (aac[at + 3] & 3) << 11 | (aac[at + 4] & 0xff) << 3 | (aac[at + 5] & 0xe0) >> 5;
        }
        // More than ten frames show that encoding ran for a good part of the recording.
        assertTrue(frames > 10);
    }

    @Test
    public void withoutTheMicPermissionOnlyASilentRecordingStartsOnceUntilItFails() throws Exception {
        panel.findViewById(R.id.record).performClick();
        // Without RECORD_AUDIO, a record tap sends nothing within 500 ms.
        assertNull("refused without RECORD_AUDIO", server.poll(MsgMediaRecord.class, 500));
        // Toggling enableAudio lets a recording start without the microphone.
        panel.findViewById(R.id.enableAudio).performClick();
        panel.findViewById(R.id.record).performClick();
        // This is the second tap; click's poll picks up the START sent by the first tap.
        MsgMediaRecord start = click(R.id.record);
        assertEquals(MsgMediaRecord.ACTION_START, start.action);
        // No phone voice is asked for, and voice.aac stays empty.
        assertFalse(start.enableClientVoice);
        // The second tap, made before the server's reply, must not send another START.
        assertNull("a second tap before the reply sends nothing", server.poll(MsgMediaRecord.class, 500));
        TestSupport.waitFor("the recording to start", service::isRecording, 5000);
        Thread.sleep(300);
        assertEquals(0, voiceBytes());
        // A FAILED state from the server ends the recording and clears the label.
        server.send(new MsgMediaRecordState(MsgMediaRecordState.STATE_FAILED));
        TestSupport.waitFor("the failure to end it", () -> !service.isRecording(), 5000);
        assertEquals("", ((TextView) panel.findViewById(R.id.time)).getText().toString());
    }
}

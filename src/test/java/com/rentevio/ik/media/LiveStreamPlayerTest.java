/*
 * Plays the PC's screen on the whiteboard: a PcServer serves a short H.264 file, MainActivity in
 * landscape connects, asks for the live stream with MsgLive, and feeds what arrives into a fake
 * video decoder. The decoder copies every input byte into a buffer, so the test can check that
 * exactly the stream reached it. Destroying the activity must then send a stop for the same
 * session.
 */
package com.rentevio.ik.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.view.TextureView;

import com.rentevio.ik.msg.MsgLive;
import com.rentevio.whiteboard.MainActivity;
import com.rentevio.whiteboard.R;
import com.rentevio.whiteboard.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import pcserver.PcServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LiveStreamPlayerTest {
    /** SPS and PPS of a 16x16 baseline stream, an IDR slice and a P slice, each behind a start code. */
    static final byte[] H264 = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x0a, (byte) 0xf4, (byte) 0xf2,
            0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80,
            0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33, (byte) 0xff,
            0, 0, 0, 1, 0x41, (byte) 0x9a, 0x02, 0x05, (byte) 0xe0};

    private PcServer server;

    @Before
    public void setUp() throws Exception {
        // The stream file sits in a fresh temp directory; TestSupport.setUp takes it and returns
        // the server the test polls.
        File h264 = new File(TestSupport.tempDir("live"), "screen.h264");
        Files.write(h264.toPath(), H264);
        server = TestSupport.setUp(h264);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void whiteboardDecodesThePcScreenUntilItCloses() throws Exception {
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        // Registered before the activity is built so the player's codec lookup finds a video/avc
        // decoder; 65536 is used for both buffer sizes, far more than the 37-byte stream.
        ScreenRecorderTest.addCodec("fake.avc.decoder", false, new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface},
                new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
                    // Drains each whole input buffer; nothing is written to the output.
                    while (in.hasRemaining()) {
                        decoded.write(in.get());
                    }
                }));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextureView textureView = controller.get().findViewById(R.id.textureView);
        // The host's renderer makes the texture when the view is first drawn, before a server is found.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        TestSupport.connect();
        // Waits up to 5 s for the server to receive a MsgLive.
        MsgLive start = server.poll(MsgLive.class, 5000);
        assertEquals(MsgLive.ACTION_START, start.action);
        // Waits until at least the whole file has been decoded; more bytes may follow, so only the
        // first 37 are compared below.
        TestSupport.waitFor("the decoder to get SPS, PPS and both slices", () -> decoded.size() >= H264.length, 5000);
        assertArrayEquals(H264, Arrays.copyOf(decoded.toByteArray(), H264.length));
        // Tearing the activity down is what sends the stop message checked next.
        controller.pause().stop().destroy();
        MsgLive stop = server.poll(MsgLive.class, 5000);
        assertEquals(MsgLive.ACTION_STOP, stop.action);
        // The shared session id ties the stop to the start.
        assertEquals(start.sessionId, stop.sessionId);
    }
}

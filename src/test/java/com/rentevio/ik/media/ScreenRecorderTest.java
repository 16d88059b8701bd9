/*
 * Streams the phone to the PC under Robolectric: camera preview frames through a fake H.264
 * encoder, an encoder that fails, and screen projection started from the route button. Fake codecs
 * are registered with addCodec, private state of the activity and service is read with field, and
 * the PC side is the ServerTestBase server. Its live.h264 file must end up holding exactly the
 * bytes the fake encoder or the test produced. The compatibility override set in setUp is cleared
 * after each test.
 */
package com.rentevio.ik.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.android.grafika.CameraLiveActivity;
import com.rentevio.ik.msg.MsgLiveClose;
import com.rentevio.whiteboard.App;
import com.rentevio.whiteboard.CastService;
import com.rentevio.whiteboard.LiveActivity;
import com.rentevio.whiteboard.MainActivity;
import com.rentevio.whiteboard.MediaProjectionActivity;
import com.rentevio.whiteboard.R;
import com.rentevio.whiteboard.ServerTestBase;
import com.rentevio.whiteboard.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** The phone's camera and screen streamed to the PC. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest extends ServerTestBase {
    /**
     * Set by setUp; main and service only by start(), which the codec-error test never calls.
     */
    private Application app;
    private MainActivity main;
    private CastService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The platform keeps MediaProjection's rule "register a callback before capture" (change 269849258,
        // for apps targeting API 34 on) off for this app; Robolectric turns every change on.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void tearDown() {
        // Cleared after each test so the override does not carry over into later tests in the same
        // process.
        Compatibility.clearOverrides();
    }

    /** A device codec for video/avc, found through MediaCodecList. */
    static void addCodec(String name, boolean encoder, int[] colorFormats, ShadowMediaCodec.CodecConfig config) {
        // The codec is registered twice under one name: as a MediaCodecInfo in the codec list,
        // with a 1920x1080 video/avc format and the given colour formats, and as the shadow's
        // encoder or decoder behaviour; a lookup by MIME type finds the first, and creating the
        // codec by that name gets the second.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(encoder)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(colorFormats).build()).build());
        if (encoder) {
            ShadowMediaCodec.addEncoder(name, config);
        } else {
            ShadowMediaCodec.addDecoder(name, config);
        }
    }

    /**
     * Reads a private field declared on the owner's own runtime class; getDeclaredField does not
     * search superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void start() throws Exception {
        // Connects the app to the test server and keeps the activity and service the streams run
        // through.
        main = TestSupport.startAndConnect();
        service = App.getRemoteService();
    }

    @Test
    public void cameraLiveStreamsH264ToThePc() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The encoder makes each frame one IDR slice NAL unit that carries the frame's number.
        int[] frames = new int[1];
        addCodec("fake.avc.encoder", true, new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar},
                new ShadowMediaCodec.CodecConfig(1 << 21, 64, (in, out) -> {
                    // Marks the whole input frame consumed; each output is 7 bytes, so three
                    // frames make the 21 bytes awaited below.
                    in.position(in.limit());
                    out.put(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) ++frames[0]});
                }));
        start();
        // The live button starts CameraLiveActivity, which in turn starts LiveActivity; the test
        // builds that second activity from the intent it queued.
        main.findViewById(R.id.live).performClick();
        Activity grafika = TestSupport.startedActivity(CameraLiveActivity.class);
        ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class,
                shadowOf(grafika).getNextStartedActivity()).setup();
        Object recorder = field(live.get(), "recorder");
        ShadowCamera camera = shadowOf((Camera) field(recorder, "camera"));
        // One preview buffer of a 4:2:0 frame: a full-size luma plane plus half as many chroma
        // bytes, e.g. 640x480 gives 460800 bytes.
        int size = (int) field(recorder, "width") * (int) field(recorder, "height") * 3 / 2;
        for (int i = 0; i < 3; i++) {
            camera.invokePreviewCallback(new byte[size]);
            // Each preview frame gets 100 ms of idle time before the next.
            TestSupport.idle(100);
        }
        File h264 = new File(server.dir, "live.h264");
        TestSupport.waitFor("three frames at the PC", () -> h264.length() >= 21, 5000);
        // Pausing LiveActivity ends the stream, and the server then gets MsgLiveClose.
        live.pause();
        next(MsgLiveClose.class);
        // Frame numbers 1, 2 and 3 in order show that each preview frame was encoded once and sent
        // in order.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88, 1, 0, 0, 0, 1, 0x65, (byte) 0x88, 2,
                0, 0, 0, 1, 0x65, (byte) 0x88, 3}, Files.readAllBytes(h264.toPath()));
    }

    @Test
    public void encoderStopsRunningOnACodecError() throws Exception {
        // This codec throws on its first buffer.
        addCodec("fake.avc.encoder", true, new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar},
                new ShadowMediaCodec.CodecConfig(1 << 21, 64, (in, out) -> {
                    throw new IllegalStateException("codec error");
                }));
        // Built directly at 320x240 with 25 and 500000 and a null last argument, so no app,
        // service or server is involved.
        VideoEncoder encoder = new VideoEncoder("video/avc", 320, 240, 25, 500000, null);
        encoder.configureCodec();
        encoder.start();
        // 320 * 240 * 3 / 2 = 115200 bytes, one 4:2:0 frame at that size.
        encoder.addFrame(new byte[320 * 240 * 3 / 2]);
        // Waits up to 2 s for the failure to show in isRunning; stop() is then still called on the
        // stopped encoder and must not throw.
        TestSupport.waitFor("the encoder to stop on the codec error", () -> !encoder.isRunning(), 2000);
        encoder.stop();
    }

    /** The system's consent: a projection token whose calls all succeed (the system side is not in Robolectric). */
    private static Intent consent() {
        // queryLocalInterface hands every caller an IMediaProjection proxy, so a projection built
        // from this token talks to the proxy instead of a system service.
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                        new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                            Class<?> type = method.getReturnType();
                            // asBinder returns the enclosing Binder; any other method returns the
                            // zero value of a primitive return type, read from a fresh one-element
                            // array (false for boolean, 0 for int), and null for object and void
                            // returns.
                            return method.getName().equals("asBinder") ? this
                                    : type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                        });
            }
        };
        Bundle extras = new Bundle();
        // The token travels in the result extra that MediaProjectionManager reads a projection
        // from.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void notificationRouteButtonProjectsThePhoneScreenUntilTappedAgain() throws Exception {
        // Surface is listed as an input colour format because the screen path feeds the encoder
        // through its input surface; the codec does nothing with buffers.
        addCodec("fake.avc.encoder", true, new int[] {CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
                CodecCapabilities.COLOR_FormatSurface}, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {}));
        start();
        // The first tap on the route button starts the consent screen.
        TestSupport.tapRoute();
        Activity consentScreen = TestSupport.startedActivity(MediaProjectionActivity.class);
        // The consent screen asks for the capture intent for a result; the test answers it with
        // RESULT_OK and the token from consent().
        Intent capture = shadowOf(consentScreen).getNextStartedActivityForResult().intent;
        shadowOf(consentScreen).receiveResult(capture, Activity.RESULT_OK, consent());
        assertTrue(consentScreen.isFinishing());
        assertTrue(service.isProjecting());
        // The screen is mirrored onto a virtual display that draws into the encoder's input surface.
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // The default display plus the virtual one.
        assertEquals(2, displays.getDisplays().length);
        assertTrue(displays.getDisplays()[1].getName().startsWith("yk-display"));

        // Robolectric draws no screen into the surface: the encoder's output (codec config, a key frame, a
        // frame) is handed to the streamer as the encoder thread would.
        ScreenStreamer streamer = (ScreenStreamer) field(service, "projectionRecorder");
        byte[] h264 = LiveStreamPlayerTest.H264;
        // SPS is bytes 0 to 9 and PPS bytes 10 to 17 of the shared stream; they become csd-0 and
        // csd-1 of the output format.
        byte[] sps = Arrays.copyOfRange(h264, 0, 10), pps = Arrays.copyOfRange(h264, 10, 18);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 464, 320);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
        streamer.onFormatChanged(format);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset, size, presentation time in microseconds, flags: the key frame is 10 bytes at
        // time 0.
        info.set(0, 10, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        streamer.onOutputBuffer(ByteBuffer.wrap(h264, 18, 10), info);
        // The next frame: 9 bytes at 40000 µs (40 ms), no flags.
        info.set(0, 9, 40000, 0);
        streamer.onOutputBuffer(ByteBuffer.wrap(h264, 28, 9), info);

        // The second tap stops the projection and removes the virtual display.
        TestSupport.tapRoute();
        assertFalse(service.isProjecting());
        assertEquals(1, displays.getDisplays().length);
        next(MsgLiveClose.class);
        // live.h264: the config of MsgLiveOpen, then the key frame behind the config again, then the frame.
        ByteBuffer expected = ByteBuffer.allocate(18 + h264.length).put(h264, 0, 18).put(h264);
        assertArrayEquals(expected.array(), Files.readAllBytes(new File(server.dir, "live.h264").toPath()));
    }
}

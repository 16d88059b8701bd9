/*
 * Streams camera 0 as H.264. The constructor opens the camera, a configure call sets the preview
 * size, and start sets up VideoEncoder, three preview buffers and the preview display. Each
 * throttled NV21 frame is rearranged in place to the encoder's YUV layout and handed to the
 * encoder. The encoder callbacks return the buffer to the camera, announce the stream with
 * MsgLiveOpen and forward each encoded frame as MsgLiveData through the Messenger. stop tears
 * everything down in order and sends MsgLiveClose.
 */
package com.rentevio.ik.media;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.c.device.Logger;
import com.c.message.Message;
import com.c.net.Messenger;
import com.rentevio.ik.msg.MsgLiveClose;
import com.rentevio.ik.msg.MsgLiveData;
import com.rentevio.ik.msg.MsgLiveOpen;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * 摄像头直播：预览显示在SurfaceView上，NV21预览帧转换为编码器的YUV格式后送入VideoEncoder（字节数组模式），
 * 编码配置和H.264帧以MsgLiveOpen、MsgLiveData发送，停止时发送MsgLiveClose（与ScreenStreamer相同）。
 * Camera callbacks arrive on the thread that created the recorder (the main thread).
 */
public class CameraStreamer implements EncoderListener, Camera.PreviewCallback,
        Camera.AutoFocusCallback, SurfaceHolder.Callback {

    private static final String MIME_TYPE = "video/avc";

    /**
     * These start as the requested size, and configureLowResolution may replace them with a
     * supported preview size; the encoder and the frame conversion both use whatever values are
     * set by then.
     */
    private int width, height;
    private int frameRate;
    private int bitrate;

    private SurfaceView surfaceView;

    private Camera camera;

    private VideoEncoder encoder;

    // 编码器使用YUV420Planar(I420)，否则为SemiPlanar(NV12)
    private boolean planar;

    // I420转换用的色度缓冲
    private byte[] chroma;

    // 下一帧送入编码器的最早时间，使输入帧率不超过frameRate
    private long nextFrameTime;

    private Messenger listener;

    private RecordingListener recordingListener;

    /**
     * SPS followed by PPS from the encoder's output format, kept to prefix key frames; null until
     * the format is known.
     */
    private byte[] codecConfig;

    /**
     * 有摄像头并且有H.264编码器
     */
    public static boolean isAvailable() {
        return Camera.getNumberOfCameras() > 0 && CodecUtils.findEncoder(MIME_TYPE) != null;
    }

    /**
     * 摄像头是否支持1280x720预览
     */
    public static boolean isHighResolutionSupported() {
        // The camera is released in finally, so the check leaves it free for the constructor; a
        // failure to open counts as unsupported.
        Camera camera = null;
        try {
            camera = Camera.open(0);
            for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
                if (size.width == 1280 && size.height == 720) {
                    return true;
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
        return false;
    }

    /**
     * Opens the camera; if it is in use, camera stays null and the recorder does nothing.
     */
    public CameraStreamer(int width, int height, int fps, int bitrate, SurfaceView surfaceView) {
        this.width = width;
        this.height = height;
        this.frameRate = fps;
        this.bitrate = bitrate;
        this.surfaceView = surfaceView;
        try {
            camera = Camera.open(0);
        } catch (RuntimeException ex) {
            Logger.error(getClass().getSimpleName(), "打开摄像头失败！");
            ex.printStackTrace();
        }
    }

    /**
     * 使用请求的尺寸预览（由isHighResolutionSupported确认）
     */
    public void configureHighResolution() {
        configure(true);
    }

    /**
     * 使用与请求尺寸最接近的预览尺寸
     */
    public void configureLowResolution() {
        configure(false);
    }

    private void configure(boolean exactSize) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (!exactSize) {
            // Sides must be multiples of 16, the frame layout VideoEncoder expects.
            Camera.Size best = null;
            for (Camera.Size size : params.getSupportedPreviewSizes()) {
                // For a request of 1280x720 (921600 pixels), 1280x720 wins if it is listed;
                // otherwise 1024x768 (off by 135168) beats 640x480 (off by 614400), and the strict
                // comparison keeps the first of equally close sizes.
                if ((size.width & 0xf) == 0 && (size.height & 0xf) == 0 && (best == null
                        || Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height))) {
                    best = size;
                }
            }
            if (best != null) {
                width = best.width;
                height = best.height;
            }
        }
        // With exactSize the requested size is set as it is, so support must be checked first;
        // setParameters throws RuntimeException on an unsupported size.
        params.setPreviewSize(width, height);
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);
        Logger.info(getClass().getSimpleName(), String.format("preview size : (%d, %d)", width, height));
    }

    public void setMessenger(Messenger listener) {
        this.listener = listener;
    }

    public void setRecordingListener(RecordingListener listener) {
        this.recordingListener = listener;
    }

    /**
     * Send failures are swallowed, so a dropped listener never interrupts encoding.
     */
    private void sendMessage(Message msg) {
        if (listener != null) {
            try {
                listener.send(null, msg);
            } catch (Exception ex) {
            }
        }
    }

    public void start() {
        // Does nothing when the camera failed to open or streaming is already running, so calling
        // start again has no effect.
        if (camera == null || encoder != null) {
            return;
        }
        try {
            MediaCodecInfo codecInfo = CodecUtils.findEncoder(MIME_TYPE);
            // Same choice as VideoEncoder with applySemiPlanarFormat: planar whenever supported.
            int colorFormat = CodecUtils.supportsColorFormat(codecInfo, MIME_TYPE, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                    ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar : CodecUtils.selectColorFormat(codecInfo, MIME_TYPE);
            // planar selects the I420 path in convertFrame, and any other chosen format gets the
            // NV12 path.
            planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
            encoder = new VideoEncoder(MIME_TYPE, width, height, frameRate, bitrate, this);
            encoder.applySemiPlanarFormat();
            encoder.configureCodec();
            encoder.start();

            // Buffers go back to the camera once the encoder has copied them (onInputData).
            int frameSize = width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            for (int i = 0; i < 3; i++) {
                camera.addCallbackBuffer(new byte[frameSize]);
            }
            camera.setPreviewCallbackWithBuffer(this);
            SurfaceHolder holder = surfaceView.getHolder();
            Surface surface = holder.getSurface();
            if (surface != null && surface.isValid()) {
                camera.setPreviewDisplay(holder);
            } else {
                // The preview may start without a display; it is set once the surface exists.
                holder.addCallback(this);
            }
            camera.startPreview();
            Logger.info(getClass().getSimpleName(), "start() success!");
        } catch (Exception ex) {
            ex.printStackTrace();
            if (encoder != null) {
                encoder.stop();
                encoder = null;
            }
        }
    }

    /**
     * Order: stop the preview, stop the encoder (no more onInputData), then release the camera.
     */
    public void stop() {
        if (camera != null) {
            // The holder callback is removed so surfaceCreated cannot set a display on a camera
            // that is about to be released.
            surfaceView.getHolder().removeCallback(this);
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        }
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Cleared so that after a restart key frames are prefixed only once a fresh format has
        // arrived.
        codecConfig = null;
        sendMessage(new MsgLiveClose());
        Logger.info(getClass().getSimpleName(), "stop() success!");
    }

    /**
     * 点击对焦：先提示对焦位置，对焦结束后提示结果
     */
    public void focusOnTouch(MotionEvent event) {
        if (camera == null) {
            return;
        }
        float x = event.getX();
        float y = event.getY();
        if (recordingListener != null) {
            recordingListener.showFocusAt(x, y);
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                // Focus areas use -1000..1000 on both axes of the preview.
                int cx = (int) (x * 2000 / surfaceView.getWidth()) - 1000;
                int cy = (int) (y * 2000 / surfaceView.getHeight()) - 1000;
                // This is a 200-unit square around the touch, clamped so an edge touch still gives
                // a valid area: cx 950 gives 850 to 1000.
                Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
                params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
                camera.setParameters(params);
            }
            // Cancelling first ends any focus still in progress, so the new area is used for this
            // attempt.
            camera.cancelAutoFocus();
            camera.autoFocus(this);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            // A failed request is reported as an unsuccessful focus, so the focus indicator still
            // gets a result.
            onAutoFocus(false, camera);
        }
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (recordingListener != null) {
            recordingListener.showFocusResult(success);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = SystemClock.uptimeMillis();
        // Dropped frames must go back through addCallbackBuffer, or the camera runs out of buffers
        // and stops delivering frames.
        if (encoder == null || now < nextFrameTime) {
            camera.addCallbackBuffer(data);
            return;
        }
        // At 25 fps the interval is 40 ms. The first frame at 1000 ms finds nextFrameTime still 0,
        // passes, and sets the next slot to 1040. A frame at 1020 is dropped. A frame at 1100
        // passes, and since 1080 is already behind, the slot jumps to 1140 instead of catching up.
        long interval = 1000 / frameRate;
        nextFrameTime += interval;
        if (nextFrameTime < now) {
            nextFrameTime = now + interval;
        }
        convertFrame(data);
        // The buffer is not returned here; onInputData hands it back once the encoder has copied
        // it.
        encoder.addFrame(data);
    }

    /**
     * NV21 (Y, then V/U interleaved) in place to I420 (Y, U, V) or NV12 (Y, then U/V interleaved).
     */
    private void convertFrame(byte[] frame) {
        // For 640x480 the Y plane is 307200 bytes and the chroma 153600 bytes, which is 76800 V/U
        // pairs.
        int ySize = width * height;
        int chromaSize = ySize / 2;
        if (planar) {
            if (chroma == null) {
                chroma = new byte[chromaSize];
            }
            // The interleaved VU bytes are copied out first because the in-place rewrite
            // overwrites them before they are read.
            System.arraycopy(frame, ySize, chroma, 0, chromaSize);
            int quarter = chromaSize / 2;
            for (int i = 0; i < quarter; i++) {
                // In NV21 chroma the even bytes are V and the odd bytes U, so the odd bytes fill
                // the first quarter-size plane (U) and the even bytes the second (V).
                frame[ySize + i] = chroma[2 * i + 1];
                frame[ySize + quarter + i] = chroma[2 * i];
            }
        } else {
            // NV12 only needs each V/U pair swapped; i + 1 < end keeps the last pair in range.
            for (int i = ySize; i + 1 < ySize + chromaSize; i += 2) {
                byte v = frame[i];
                frame[i] = frame[i + 1];
                frame[i + 1] = v;
            }
        }
    }

    /**
     * Used only when start found no valid surface; the preview gets its display as soon as the
     * surface exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        // The csd buffers are read through duplicate so their positions stay unchanged; sps fills
        // the start of codecConfig and pps the end.
        int csdSize = 0;
        ByteBuffer sps = null;
        ByteBuffer pps = null;
        if (format.containsKey("csd-0")) {
            sps = format.getByteBuffer("csd-0");
            csdSize += sps.remaining();
        }
        if (format.containsKey("csd-1")) {
            pps = format.getByteBuffer("csd-1");
            csdSize += pps.remaining();
        }
        if (csdSize > 0) {
            codecConfig = new byte[csdSize];
            if (sps != null) {
                sps.duplicate().get(codecConfig, 0, sps.remaining());
            }
            if (pps != null) {
                pps.duplicate().get(codecConfig, csdSize - pps.remaining(), pps.remaining());
            }
        }
        MsgLiveOpen msg = new MsgLiveOpen();
        msg.width = this.width;
        msg.height = this.height;
        msg.bitrate = this.bitrate;
        msg.frameRate = this.frameRate;
        msg.pixelFormat = 1;
        // setData also sets dataLength, so the config bytes travel as the message payload; null
        // gives dataLength 0.
        msg.setData(codecConfig);
        sendMessage(msg);
    }

    @Override
    public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Key frames carry the codec config in front, so a receiver can join at any key frame.
        final boolean isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;
        byte[] data;
        // For a 5000-byte key frame and a 30-byte config the message carries 5030 bytes, with the
        // config first.
        if (isKeyFrame && codecConfig != null) {
            data = new byte[buffer.remaining() + codecConfig.length];
            System.arraycopy(codecConfig, 0, data, 0, codecConfig.length);
            // remaining() is evaluated before get advances the position, so the whole frame is
            // copied.
            buffer.get(data, codecConfig.length, buffer.remaining());
        } else {
            data = new byte[buffer.remaining()];
            buffer.get(data, 0, buffer.remaining());
        }
        sendMessage(new MsgLiveData(data, isKeyFrame));
    }

    /**
     * Runs on the encoder thread once a frame is copied into the codec.
     */
    @Override
    public void onInputData(byte[] data) {
        // The field is read into a local once, so if stop clears it between the check and the
        // call, no null call follows.
        Camera camera = this.camera;
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }
}

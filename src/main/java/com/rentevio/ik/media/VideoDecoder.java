/*
 * Wraps a MediaCodec that decodes video described by a MediaFormat and renders frames straight
 * onto a Surface. The constructor picks and configures the codec. start() must run before
 * queueInput or dequeueOutput, because it sets up the input buffer array and the shared
 * BufferInfo. release() stops and frees the codec. queueInput never blocks and dequeueOutput waits
 * at most 10 ms, so a caller loops over both.
 */
package com.rentevio.ik.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.c.device.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {

    private MediaFormat format;

    private int width;
    private int height;
    private long durationUs;
    private float frameRate;

    private ByteBuffer[] inputBuffers;

    private long lastInputPts;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaCodec codec;

    public VideoDecoder(MediaFormat format, Surface surface) throws IOException {
        this.format = format;
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = format.getLong(MediaFormat.KEY_DURATION);
        }
        // The frame rate may be stored as a float or an integer. getFloat throws on an integer
        // entry, so the integer read is the fallback, which is the path taken for formats built by
        // LiveStreamPlayer.
        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            try {
                frameRate = format.getFloat(MediaFormat.KEY_FRAME_RATE);
            } catch (Exception e) {
                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
        } else {
            frameRate = 0;
        }
        String mime = this.format.getString(MediaFormat.KEY_MIME);
        // A decoder chosen by CodecUtils is used by name when one is found; otherwise the platform
        // picks one for the mime type.
        MediaCodecInfo codecInfo = CodecUtils.findDecoder(mime);
        try {
            if (codecInfo != null) {
                // 使用指定的codec
                codec = MediaCodec.createByCodecName(codecInfo.getName());
                codec.configure(this.format, surface, null, 0);
                Logger.info(getClass().getSimpleName(), "Using codec : " + codecInfo.getName());
            } else {
                // 使用系统codec
                codec = MediaCodec.createDecoderByType(mime);
                codec.configure(this.format, surface, null, 0);
            }
        } catch (RuntimeException e) {
            // The caller gets no decoder to release, so the codec is released here.
            if (codec != null) {
                codec.release();
            }
            throw e;
        }
    }

    public int queueInput(byte[] data, int offset, int length, long timeUs) {
        // Timeout 0 returns at once. A negative index makes the method return 0, so the caller
        // tries again.
        int index = codec.dequeueInputBuffer(0);
        if (index >= 0) {
            // A negative length marks the end of the stream: an empty buffer flagged
            // BUFFER_FLAG_END_OF_STREAM is queued and -1 is returned.
            if (length < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                length = -1;
            } else {
                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();
                // A range outside data, or one larger than the codec buffer, is dropped. An empty
                // buffer is queued with the timestamp and the original length is returned, so the
                // caller counts the chunk as handled. For example, 2000000 bytes against a
                // 1048576-byte buffer takes this path.
                if (data == null || offset < 0 || offset > data.length
                        || length > data.length - offset || length > buffer.remaining()) {
                    codec.queueInputBuffer(index, 0, 0, timeUs, 0);
                    return length;
                }
                buffer.put(data, offset, length);
                buffer.flip();
                codec.queueInputBuffer(index, 0, length, timeUs, 0);
                lastInputPts = timeUs;
            }
        } else {
            length = 0;
        }
        return length;
    }

    /**
     * Must follow construction and precede any queueInput or dequeueOutput call.
     */
    public void start() {
        codec.start();
        inputBuffers = codec.getInputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    public void releaseOutput(int index) {
        // true renders the decoded frame to the configured Surface as the buffer is returned to
        // the codec.
        codec.releaseOutputBuffer(index, true);
    }

    public int dequeueOutput() {
        // Waits up to 10000 µs (10 ms). Status codes pass through unchanged, apart from the
        // end-of-stream case below.
        int index = codec.dequeueOutputBuffer(bufferInfo, 10000);
        switch (index) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Logger.debug(getClass().getSimpleName(), "INFO_OUTPUT_BUFFERS_CHANGED");
                codec.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Logger.debug(getClass().getSimpleName(), "Format changed, new format " + codec.getOutputFormat());
                break;
        }
        // BufferInfo keeps the flags of the last real output buffer, so after the end-of-stream
        // buffer (returned as is, for the caller to release) each status code is turned into -1000.
        if (index < 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Logger.debug(getClass().getSimpleName(), "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
            index = -1000;
        }
        return index;
    }

    /**
     * The codec cannot be used after this, so the object must be replaced rather than restarted.
     */
    public void release() {
        codec.stop();
        codec.release();
        width = 0;
        height = 0;
        lastInputPts = 0;
        durationUs = 0;
    }

}

/*
 * Encodes video with a MediaCodec on its own worker thread and passes results to an
 * EncoderListener. Input comes either as raw YUV frames queued through addFrame or from an input
 * Surface. The calls must come in this order: constructor, optionally applySemiPlanarFormat,
 * configureCodec, getInputSurface when using surface input, start, then addFrame, and finally
 * stop. The volatile starting flag is shared between caller and worker: it is false only while
 * run() is active, it gates addFrame, and it is the stop request the worker polls. The worker
 * sends the listener a format before the first encoded data, then each encoded buffer, and in byte
 * mode each frame it queued.
 */
package com.rentevio.ik.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.c.device.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class VideoEncoder implements Runnable {

    /**
     * Read once per loop pass by the worker, and every callback runs on the worker thread.
     */
    private EncoderListener listener;

    /**
     * Raw frames from addFrame in arrival order. The worker takes one from the front only after
     * the previous one has been queued to the codec.
     */
    private List pendingFrames = Collections.synchronizedList(new LinkedList());

    // Codec输入buffer
    private ByteBuffer[] inputBuffers;

    // Codec输出buffer
    private ByteBuffer[] outputBuffers;

    // 编码器
    private MediaCodec codec;

    // 输出格式
    private MediaFormat outputFormat;

    /**
     * True when CodecUtils reports COLOR_FormatYUV420Planar support for the codec;
     * applySemiPlanarFormat acts on it.
     */
    private boolean needsSemiPlanar;

    /**
     * Set only by the constructor. It picks the worker branch that drains output without queuing
     * frames.
     */
    private volatile boolean useSurfaceInput;

    // 编码线程
    private Thread thread;

    /**
     * True until run() begins and set true again by stop() or when the worker fails; start() spins
     * on it and run() treats it as the stop request.
     */
    private volatile boolean starting = true;

    /**
     * Same as the main constructor, with byte-array input.
     */
    public VideoEncoder(String mime, int width, int height, int frameRate, int bitRate, EncoderListener listener) throws IOException {
        this(mime, width, height, frameRate, bitRate, listener, false);
    }

    /**
     * Builds the output format and creates the codec but does not configure it. With no matching
     * encoder, or a color format of 0 from CodecUtils, it returns early and leaves codec and
     * outputFormat null.
     */
    public VideoEncoder(String mime, int width, int height, int frameRate, int bitRate, EncoderListener listener, boolean surfaceInput) throws IOException {
        this.listener = listener;
        MediaCodecInfo codecInfo = CodecUtils.findEncoder(mime);
        if (codecInfo == null)
            return;
        Logger.info(getClass().getSimpleName(), "Using codec : " + codecInfo.getName() + " supporting " + mime);
        // 判断可用的颜色格式
        int colorFormat = CodecUtils.selectColorFormat(codecInfo, mime);
        if (colorFormat == 0)
            return;
        // 是否支持YUV420Planar颜色格式
        needsSemiPlanar = CodecUtils.supportsColorFormat(codecInfo, mime, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        CodecUtils.isSurfaceInputSupported(codecInfo, mime);
        // Width and height are rounded down to a multiple of 16, e.g. 1366x770 becomes 1360x768.
        // Stride and slice height use the rounded sizes, so input frames are laid out at that
        // size.
        int w = width & (~0xf);// MOD16
        int h = height & (~0xf);// MOD16
        outputFormat = MediaFormat.createVideoFormat(mime, w, h);
        outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        outputFormat.setInteger(MediaFormat.KEY_STRIDE, w);
        outputFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, h);
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // KEY_I_FRAME_INTERVAL is in seconds, so a key frame is requested every 2 seconds.
        outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        // Surface input replaces the color format chosen above with COLOR_FormatSurface.
        if (surfaceInput) {
            useSurfaceInput = true;
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        }
        codec = MediaCodec.createByCodecName(codecInfo.getName());
    }

    /**
     * 分隔出SPS, PPS
     */
    private static byte[][] splitSpsPps(byte[] frame) {
        // Finds the first two 4-byte start codes 00 00 00 01. The first begins the SPS, the second
        // begins the PPS, and later ones are ignored. For example, start codes at 0 and 12 in a
        // 20-byte header give a 12-byte SPS and an 8-byte PPS, each keeping its start code. The
        // method throws when fewer than two are found.
        int ppsIndex = -1;
        int spsIndex = -1;
        for (int i = 0; i < frame.length; i++) {
            if (frame[i] == 0x0
                    && (i + 3) < frame.length
                    && frame[i + 1] == 0x0 && frame[i + 2] == 0x0
                    && 0x1 == frame[i + 3]) {
                if (-1 == spsIndex) {
                    spsIndex = i;
                } else if (-1 == ppsIndex) {
                    ppsIndex = i;
                }
            }
        }
        byte[][] result = new byte[2][];
        if (spsIndex == -1 || ppsIndex == -1) {
            throw new RuntimeException("没有sps pps信息");
        }
        result[0] = new byte[ppsIndex - spsIndex];
        System.arraycopy(frame, spsIndex, result[0], 0, result[0].length);
        // The PPS part runs to the end of the header.
        result[1] = new byte[frame.length - ppsIndex];
        System.arraycopy(frame, ppsIndex, result[1], 0, result[1].length);
        return result;
    }

    private long nowMillis() {
        // nanoTime is monotonic, so the elapsed time in the frame-rate log is not affected by
        // wall-clock changes.
        return System.nanoTime() / 1000000;// 纳秒转毫秒
    }

    public void applySemiPlanarFormat() {
        // Only for byte-array input, and only useful before configureCodec, since the format is
        // read when the codec is configured.
        if (needsSemiPlanar && !useSurfaceInput) {
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        }
    }

    public void addFrame(byte[] frame) {
        // Frames are accepted only while the worker runs; anything added before it begins or after
        // stop() is dropped. Each frame is queued with length frameSize, so it should hold exactly
        // one full frame.
        if (!starting) {
            pendingFrames.add(frame);
        }
    }

    public void configureCodec() {
        Logger.debug(getClass().getSimpleName(), "Configuring encoder with output format : " + outputFormat);
        Logger.debug(getClass().getSimpleName(), "Using color format : " + CodecUtils.colorFormatName(outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT)));
        // Encoder mode with no output Surface. This must precede getInputSurface and start.
        codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public Surface getInputSurface() {
        // MediaCodec allows createInputSurface only after configure and before start.
        return codec.createInputSurface();
    }

    /**
     * Blocks until the worker thread has actually begun, so isRunning() is true on return unless
     * the worker has already ended on an error.
     */
    public void start() {
        // A non-null thread means the encoder is already started, so a second call does nothing.
        if (thread == null) {
            // Frames left from an earlier run are discarded.
            pendingFrames.clear();
            codec.start();

            // The cached arrays serve devices below API 21; newer versions fetch buffers by index
            // in run().
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();

            thread = new Thread(this);
            thread.start();
            // Waiting also ends if the thread dies before clearing starting.
            while (starting && thread.isAlive()) {
                try {
                    Thread.sleep(5);
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isRunning() {
        return !starting;
    }

    public void stop() {
        // Setting starting is the stop request: the worker makes one last pass and exits. The
        // codec is stopped and released only after join, so the worker is no longer using it.
        if (thread != null) {
            starting = true;
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            thread = null;
            codec.stop();
            codec.release();
        }
    }


    @Override
    public void run() {
        // Clearing starting releases the spin in start() and lets addFrame accept frames.
        starting = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int frameRate = outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        int w = outputFormat.getInteger(MediaFormat.KEY_STRIDE);
        // Sizes come from the configured, rounded format. frameSize below is w*h luma bytes plus
        // half that again for chroma: 1280x720 gives 921600 + 460800 = 1382400 bytes.
        int h = outputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
        // 一帧YUV420数据的大小
        int frameSize = w * h + h * (w / 2 * 2) / 2;

        // Holds a taken frame until an input buffer is free for it.
        byte[] frame = null;
        boolean inputDone = false;
        // Ensures the listener gets a format before the first encoded data.
        boolean outputFormatSent = false;
        long numInputFrames = 0;
        long numOutputFrames = 0;
        long startMillis = nowMillis();
        // Shadows the field. This local is the format the codec reports and stays null until
        // INFO_OUTPUT_FORMAT_CHANGED, while this.outputFormat stays the configured one.
        MediaFormat outputFormat = null;

        while (!inputDone) { // 处理所有的输入
            try {
                // On a stop request this pass is the last: inputDone ends the loop after it. In
                // byte mode, a held frame is replaced by an end-of-stream buffer.
                if (starting) {
                    inputDone = true;
                    Logger.info(getClass().getSimpleName(), "saw input EOS.");
                }

                EncoderListener listener = this.listener;

                // In surface mode frames arrive through the input Surface, so this branch only
                // drains output, waiting up to 10 ms per pass.
                if (useSurfaceInput) {
                    int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat newFormat = codec.getOutputFormat();
                        outputFormat = newFormat;
                        Logger.debug(getClass().getSimpleName(), "encoder output format has changed to " + newFormat);
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = codec.getOutputBuffers();
                        Logger.debug(getClass().getSimpleName(), "encoder output buffers have changed.");
                    } else if (encoderStatus >= 0) {
                        ByteBuffer encodedData = outputBuffers[encoderStatus];
                        encodedData.position(bufferInfo.offset);
                        encodedData.limit(bufferInfo.offset + bufferInfo.size);

                        // Codec config data counts as the format. When the codec has reported no
                        // format, one is built from the configured settings, with csd-0 and csd-1
                        // split from this data.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Logger.info(getClass().getSimpleName(), "BUFFER_FLAG_CODEC_CONFIG");
                            outputFormatSent = true;
                            if (listener != null) {
                                if (outputFormat == null) {
                                    // 由编码参数构造格式，并从配置数据中取出SPS, PPS
                                    MediaFormat fixedFormat = MediaFormat.createVideoFormat(this.outputFormat.getString(MediaFormat.KEY_MIME), this.outputFormat.getInteger(MediaFormat.KEY_WIDTH), this.outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                                    fixedFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
                                    fixedFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
                                    byte[] header = new byte[bufferInfo.size];
                                    encodedData.get(header);
                                    byte[][] csd = splitSpsPps(header);

                                    fixedFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd[0]));
                                    fixedFormat.setByteBuffer("csd-1", ByteBuffer.wrap(csd[1]));

                                    listener.onFormatChanged(fixedFormat);
                                } else {
                                    listener.onFormatChanged(outputFormat);
                                }
                            }
                        } else {
                            // For encoded data that arrives before any format, a format without
                            // csd entries is built from the configured settings and sent once.
                            if (!outputFormatSent) {
                                if (listener != null) {
                                    if (outputFormat == null) {
                                        // 由编码参数构造格式
                                        MediaFormat fixedFormat = MediaFormat.createVideoFormat(this.outputFormat.getString(MediaFormat.KEY_MIME), this.outputFormat.getInteger(MediaFormat.KEY_WIDTH), this.outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                                        fixedFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
                                        fixedFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
                                        listener.onFormatChanged(fixedFormat);
                                    } else {
                                        listener.onFormatChanged(outputFormat);
                                    }
                                }
                                outputFormatSent = true;
                            }

                            // encodedData is limited to the payload and goes back to the codec
                            // right after this call, so the listener must finish with it before
                            // returning.
                            if (listener != null) {
                                listener.onOutputBuffer(encodedData, bufferInfo);
                            }

                            // No input is queued in this mode, so each output buffer also advances
                            // numInputFrames.
                            numInputFrames++;
                            numOutputFrames++;
                            // Logs the measured rate every frameRate*3 output frames, e.g. every
                            // 90 frames at 30 fps, which is about every 3 seconds.
                            if (numOutputFrames % (frameRate * 3) == 0) {
                                Logger.debug(getClass().getSimpleName(), " numOutputFrames " + numOutputFrames + " actualFrameRate " + (numOutputFrames * 1000.0f) / (nowMillis() - startMillis));
                            }
                        }

                        codec.releaseOutputBuffer(encoderStatus, false);
                    }
                } else {
                    // A new frame is taken only when none is held.
                    if (frame == null && pendingFrames.size() > 0) {
                        frame = (byte[]) pendingFrames.remove(0);
                    }

                    if (frame != null) {
                        // Waits up to 10 ms for an input buffer. If none is free, the frame stays
                        // held for the next pass.
                        int inputBufferIndex = codec.dequeueInputBuffer(10000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer buffer;
                            // Below API 21 the array cached in start() is used; later versions
                            // fetch the buffer by index.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                buffer = inputBuffers[inputBufferIndex];
                            } else {
                                buffer = codec.getInputBuffer(inputBufferIndex);
                            }

                            int offset = 0;
                            long presentationTimeUs = 0;
                            // The queued length is always frameSize, whatever the frame array's
                            // length.
                            int remaining = frameSize;
                            if (inputDone) {
                                remaining = 0;
                            } else {
                                buffer.clear();
                                offset = buffer.position();
                                // put throws if the frame is larger than the buffer, which ends
                                // the worker through the catch below.
                                buffer.put(frame);

                                // Timestamps count frames at the configured rate: at 30 fps, frame
                                // 45 gets 45*1000000/30 = 1500000 µs.
                                presentationTimeUs = (numInputFrames * 1000000) / frameRate;
                                numInputFrames++;
                            }

                            codec.queueInputBuffer(inputBufferIndex, offset, remaining, presentationTimeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);

                            if (listener != null) {
                                // Called after the buffer is queued, also on the end-of-stream
                                // pass where the held frame itself was not copied.
                                listener.onInputData(frame);
                            }

                            frame = null;
                        }
                    }

                    // Drains every ready output buffer with timeout 0, stopping at
                    // INFO_TRY_AGAIN_LATER or after an end-of-stream buffer.
                    while (true) {
                        int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 0);
                        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            break;
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            outputFormat = codec.getOutputFormat();
                            Logger.debug(getClass().getSimpleName(), "encoder output format has changed to " + outputFormat);
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            outputBuffers = codec.getOutputBuffers();
                            Logger.debug(getClass().getSimpleName(), "encoder output buffers have changed.");
                        } else if (encoderStatus < 0) {
                            Logger.warn(getClass().getSimpleName(), "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                        } else {
                            ByteBuffer encodedData;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                encodedData = outputBuffers[encoderStatus];
                            } else {
                                encodedData = codec.getOutputBuffer(encoderStatus);
                            }

                            encodedData.position(bufferInfo.offset);
                            encodedData.limit(bufferInfo.offset + bufferInfo.size);

                            // Config data and the first-format rule follow the same steps as the
                            // surface branch above.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                Logger.info(getClass().getSimpleName(), "BUFFER_FLAG_CODEC_CONFIG");
                                outputFormatSent = true;

                                if (listener != null) {
                                    if (outputFormat == null) {
                                        // 由编码参数构造格式，并从配置数据中取出SPS, PPS
                                        MediaFormat fixedFormat = MediaFormat.createVideoFormat(this.outputFormat.getString(MediaFormat.KEY_MIME), this.outputFormat.getInteger(MediaFormat.KEY_WIDTH), this.outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                                        fixedFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
                                        fixedFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
                                        byte[] header = new byte[bufferInfo.size];
                                        encodedData.get(header);
                                        byte[][] csd = splitSpsPps(header);

                                        fixedFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd[0]));
                                        fixedFormat.setByteBuffer("csd-1", ByteBuffer.wrap(csd[1]));

                                        listener.onFormatChanged(fixedFormat);
                                    } else {
                                        listener.onFormatChanged(outputFormat);
                                    }
                                }
                            } else {
                                if (!outputFormatSent) {
                                    if (listener != null) {
                                        if (outputFormat == null) {
                                            // 由编码参数构造格式
                                            MediaFormat fixedFormat = MediaFormat.createVideoFormat(this.outputFormat.getString(MediaFormat.KEY_MIME), this.outputFormat.getInteger(MediaFormat.KEY_WIDTH), this.outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                                            fixedFormat.setInteger(MediaFormat.KEY_FRAME_RATE, this.outputFormat.getInteger(MediaFormat.KEY_FRAME_RATE));
                                            fixedFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.outputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
                                            listener.onFormatChanged(fixedFormat);
                                        } else {
                                            listener.onFormatChanged(outputFormat);
                                        }
                                    }
                                    outputFormatSent = true;
                                }

                                if (listener != null) {
                                    listener.onOutputBuffer(encodedData, bufferInfo);
                                }

                                // Here numInputFrames counts queued frames, so the log shows input
                                // and output counts side by side.
                                numOutputFrames++;
                                if (numOutputFrames % (frameRate * 3) == 0) {
                                    Logger.debug(getClass().getSimpleName(), "numInputFrames " + numInputFrames + " numOutputFrames " + numOutputFrames + " actualFrameRate " + (numOutputFrames * 1000.0f) / (nowMillis() - startMillis));
                                }
                            }

                            // Returned without rendering. The end-of-stream check that follows
                            // reads the flags this buffer set in bufferInfo.
                            codec.releaseOutputBuffer(encoderStatus, false);
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Logger.warn(getClass().getSimpleName(), "reached end of stream unexpectedly");
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The worker ends, so isRunning() turns false and no more frames are queued.
                starting = true;
                break;
            }
        }
    }
}

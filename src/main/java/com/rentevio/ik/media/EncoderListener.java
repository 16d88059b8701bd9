/*
 * Callbacks that VideoEncoder's worker thread makes: the stream format, each encoded buffer, and
 * each raw frame it queued.
 */
package com.rentevio.ik.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface EncoderListener {
    public void onFormatChanged(MediaFormat newFormat);
    public void onOutputBuffer(ByteBuffer data, MediaCodec.BufferInfo info);
    public void onInputData(byte[] data);
}

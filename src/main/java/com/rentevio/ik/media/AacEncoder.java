/*
 * Wraps a native AAC encoder whose handle is an int kept in this object; 0 means no encoder is
 * open. The native library loads when the class is initialized. open must succeed before encode,
 * and close resets the handle so that open can create a new encoder.
 */
package com.rentevio.ik.media;

/**
 * 通过JNI方式调用libvo-aacenc-jni.so库 AAC编码器
 *
 */
public final class AacEncoder
{
    static
    {
        System.loadLibrary("vo-aacenc-jni");
    }

    private static native int openEncoder(int sampleRate, int channelCount, int bitrateInBits);

    private static native int encodeFrame(int nativeHandle, byte[] pcm, byte[] aac);

    private static native void closeEncoder(int nativeHandle);

    private int handle;

    public AacEncoder()
    {
        this.handle = 0;
    }


    /**
     * 对编码器进行音频帧编码
     *
     * @param pcm 音频pcm数据
     * @param aac 编码后的aac数据
     * @return 编码后的aac数据的字节数
     */
    public int encode(byte pcm[], byte aac[])
    {
        return encodeFrame(this.handle, pcm, aac);
    }


    /**
     * 关闭编码器，并释放资源
     */
    public void close()
    {
        closeEncoder(this.handle);
        this.handle = 0;
    }


    public boolean open(int sampleRate, int channelCount, int bitrate)
    {
        // A second open while a handle is held keeps the existing encoder and ignores the new
        // parameters.
        if (this.handle == 0)
        {
            this.handle = openEncoder(sampleRate, channelCount, bitrate);
        }
        return this.handle > 0;
    }
}

/*
 * Captures PCM audio from an AudioRecord on a background thread and hands each full frame to a
 * listener. The constructor sizes the frames and the capture buffer, and start creates the
 * AudioRecord and the thread. run fills frameBuffer by repeated reads, optionally passes it
 * through the NoiseGate, then calls the listener. stop halts recording, joins the thread and
 * releases the device. start and stop are synchronized with each other, while run reads the
 * listener, the processing flag and the buffers without locking.
 */
package com.rentevio.ik.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class AudioRecorder implements Runnable
{
    /** 音频预处理器 */
    private NoiseGate audioProcessor = new NoiseGate();

    /** 音频源 */
    private int audioSource;
    /** 采样率 */
    private int sampleRate;
    /** 音频通道 */
    private int channelConfig;
    /** 单个采样点所占位数，如8位采样与16位采样 */
    private int audioFormat;
    /** 系统记录音频所使用的缓冲区大小(参照 AudioRecord.getMinBufferSize()) */
    private int bufferSize;
    /** AudioRecord.getMinBufferSize() 返回的最小缓冲区大小 */
    private int minBufferSize;
    /** 一帧包含的采样数 */
    private int frameBytes;
    /** 一帧音频的时间间隔 (毫秒) */
    private int frameIntervalMs;
    /** 要编码的一帧音频的缓冲区 */
    private byte[] frameBuffer;
    /** 是否启用音频预处理 */
    private boolean processingEnabled;

    /** 音频录制线程 */
    private Thread recordThread;
    /** 音频录制工具 */
    private volatile AudioRecord audioRecord;

    private AudioDataListener dataListener;

    public AudioRecorder(int sampleRate, int channelCount)
    {
        this(MediaRecorder.AudioSource.MIC, sampleRate, channelCount);
    }

    public AudioRecorder(int audioSource, int sampleRate, int channelCount)
    {
        this(audioSource, sampleRate, channelCount, 16);
    }

    private AudioRecorder(int audioSource, int sampleRate, int channelCount,
            int bitsPerSamples)
    {
        this.audioSource = audioSource;
        this.sampleRate = sampleRate;

        // Any channel count other than 1 is recorded as stereo, and any sample width other than 8
        // as 16-bit.
        this.channelConfig = (channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO
                : AudioFormat.CHANNEL_IN_STEREO);
        this.audioFormat = bitsPerSamples == 8 ? AudioFormat.ENCODING_PCM_8BIT
                : AudioFormat.ENCODING_PCM_16BIT;
        this.minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate,
                this.channelConfig, this.audioFormat);
        // On an unsupported configuration the constructor returns before configureFrame, leaving
        // bufferSize and the frame size at 0.
        if (this.minBufferSize < 0)
        {
            Log.e(getClass().getSimpleName(),
                    "Unsupport config or error params");
            return;
        }

        Log.d(getClass().getSimpleName(), "audio record min buffer size = "
                + this.minBufferSize);

        // 默认每帧的长度是 1024 采样长度，44.1K采样率下为23.22ms
        configureFrame(this.sampleRate * 1024 / 44100);
    }

    /**
     * 计算出一段数据的字节数
     *
     * @param samples      采样点数量
     * @param channelCount 通道数
     * @param bitsPerSamp  采样位数
     * @return 总数据的字节数
     */
    public static int calcFrameBytes(int samples, int channelCount,
            int bitsPerSamp)
    {
        // Example: 1024 samples, 2 channels and 16 bits give 1024 * 2 * 16 / 8 = 4096 bytes; the
        // product is computed in int before dividing.
        return samples * channelCount * bitsPerSamp / 8;
    }

    /**
     * 获取当前音频采样率
     *
     * @return 采样率
     */
    public int getSampleRate() {
        return this.sampleRate;
    }

    /**
     * 配置每一帧音频所包含的(连续)采样数，并设置好缓冲空间
     *
     * @param samplesOfFrame 每帧的采样数
     */
    public void configureFrame(int samplesOfFrame)
    {
        // 清除值为 4 的二进制位
        this.frameBytes = samplesOfFrame & ~4;

        // frameBytes holds a sample count, not bytes, and is converted here. At 44100 Hz mono
        // 16-bit the constructor passes 1024 samples, which the bit clearing leaves at 1024,
        // giving 2048 bytes.
        int frameSizeOfBytes = calcFrameBytes(this.frameBytes,
                getChannelCount(), getBitsPerSample());
        Log.d(getClass().getSimpleName(),
                "frameSizeOfBytes = " + frameSizeOfBytes);

        // The capture buffer holds at least two frames and never less than the platform minimum:
        // with a 2048-byte frame it is max(minBufferSize, 4096).
        this.bufferSize = Math.max(this.minBufferSize, frameSizeOfBytes * 2);
        Log.d(getClass().getSimpleName(),
                "Audio record current buffer size = " + this.bufferSize);

        // 计算时间间隔 e.g. 725 / 11025 * 1000 = 65.76ms
        this.frameIntervalMs = this.frameBytes * 1000 / this.sampleRate;
        // The interval is truncated by integer division, so 1024 samples at 44100 Hz log as 23 ms.
        Log.d(getClass().getSimpleName(),
                String.format("timeIntervalOfFrame = %d ms",
                        this.frameIntervalMs));
    }

    /**
     * 设置音频录制数据监听器，在启动前调用
     *
     * @param l 音频数据监听器
     */
    public void setDataListener(AudioDataListener l)
    {
        dataListener = l;
    }

    /**
     * 设置是否启用音频预处理，在启动前调用
     * @param b 是否预处理
     */
    public void setProcessing(boolean b)
    {
        processingEnabled = b;
    }

    /**
     * 获取音频通道数
     *
     * @return 音频通道个数
     */
    public int getChannelCount()
    {
        return AudioFormat.CHANNEL_IN_MONO == this.channelConfig ? 1 : 2;
    }

    /**
     * 设置音频处理器是否启用自适应模式
     * @param enabled true 启用，false 禁用
     */
    public void setEffectEnabled(boolean enabled)
    {
        audioProcessor.setAdaptive(enabled);
    }

    /**
     * 获取音频量化位数(8 或 16 位)
     *
     * @return 量化位数
     */
    public int getBitsPerSample() {
        return AudioFormat.ENCODING_PCM_8BIT == this.audioFormat ? 8 : 16;
    }

    /**
     * 开始采集 pcm 音频数据，并通知监听器
     */
    public synchronized void start()
    {
        // A second start while an AudioRecord exists only logs, and the running capture continues
        // unchanged.
        if (this.audioRecord != null)
        {
            // 已经存在了录音器
            Log.e(getClass().getSimpleName(), "AudioRecorder already is runing");
        }
        else
        {
            // 实例化
            this.audioRecord = new AudioRecord(this.audioSource, this.sampleRate,
                    this.channelConfig, this.audioFormat, this.bufferSize);

            // 录音器初始化失败
            if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
            {
                this.audioRecord.release();
                this.audioRecord = null;
                // Released and set to null first, so a later start can retry.
                throw new RuntimeException("AudioRecord initialization failed");
            }

            // 开始录制声音
            this.audioRecord.startRecording();

            // 配置录制缓冲区
            this.frameBuffer = new byte[calcFrameBytes(this.frameBytes,
                    getChannelCount(), getBitsPerSample())];

            // 开启录音线程
            this.recordThread = new Thread(this);
            // frameBuffer is allocated before the thread starts, since run reads it from its first
            // pass.
            this.recordThread.start();

            Log.i(getClass().getSimpleName(), "start() successful!");
        }
    }

    /**
     * 判断是否正在录制音频
     *
     * @return true 正在录制,false 未在录制
     */
    public boolean isRecording()
    {
        // The volatile field is read once into a local, so the null check and the state query use
        // the same object even if stop clears the field in between.
        AudioRecord record = this.audioRecord;
        return record != null
                && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * 停止录制音频数据
     */
    public synchronized void stop()
    {
        // 关闭录音设备
        if (this.audioRecord != null)
        {
            // Stopping the recorder changes its recording state, which ends the loop in run so the
            // join below can return.
            if(this.audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
            {
                this.audioRecord.stop();
            }
        }

        // 等待数据采集结束，线程结束
        if (this.recordThread != null)
        {
            try
            {
                // An interrupt during the join is swallowed, and the thread reference is dropped
                // anyway.
                this.recordThread.join();
            }
            catch (InterruptedException e)
            {
            }
            this.recordThread = null;
        }

        // Released only once the thread has left its read.
        if (this.audioRecord != null)
        {
            this.audioRecord.release();
            this.audioRecord = null;
        }

        Log.i(getClass().getSimpleName(), "stop() successful!");
    }

    @Override
    public void run()
    {
        ShortBuffer sourceBuf = null;
        int remaining = 0;
        ShortBuffer targetBuf = null;

        while (isRecording())
        {
            try
            {
                // Each read fills the buffer from offset remaining. Once the frame is full, the
                // next read asks for zero bytes, and that pass delivers the frame.
                int bytesRead = this.audioRecord.read(frameBuffer,
                        remaining, frameBuffer.length - remaining);
                if (remaining == frameBuffer.length)
                {
                    // The listener gets the same array for every frame, and the next reads
                    // overwrite it, so it must use or copy the data before returning.
                    if(this.dataListener != null)
                    {
                        // 音频预处理
                        if(processingEnabled)
                        {
                            // The short view wraps frameBuffer itself in native byte order, so
                            // writing processed samples through it changes the bytes the listener
                            // receives.
                            if(sourceBuf == null)
                            {
                                int capacity = this.frameBuffer.length / 2;
                                sourceBuf = ShortBuffer.allocate(capacity);
                                ByteBuffer byteBuffer = ByteBuffer.wrap(this.frameBuffer);
                                // 本机字节序
                                byteBuffer.order(ByteOrder.nativeOrder());
                                targetBuf = byteBuffer.asShortBuffer();
                            }
                            sourceBuf.clear();
                            targetBuf.clear();
                            // The frame is copied into sourceBuf, its backing array goes through
                            // applyGain, and the result is written back over frameBuffer.
                            sourceBuf.put(targetBuf);
                            targetBuf.clear();
                            short[] data = sourceBuf.array();
                            short[] processed = audioProcessor.applyGain(data);
                            targetBuf.put(processed);
                        }
                        // 音频数据
                        this.dataListener.onAudioData(this.frameBuffer);
                    }
                    remaining = 0;
                }
                else
                {
                    // A zero or negative read, including an error code from AudioRecord, leaves
                    // remaining unchanged.
                    if (bytesRead > 0)
                    {
                        remaining += bytesRead;
                    }
                }
            }
            catch (Exception e)
            {
                // Exceptions are printed, and the loop continues while recording.
                e.printStackTrace();
            }
        }
    }
}

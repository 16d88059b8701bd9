package com.rentevio.ik.media;

import com.c.net.Messenger;
import com.rentevio.ik.msg.MsgVoiceData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records microphone audio, encodes each frame to AAC and sends each packet through the messenger.
 */
public final class VoiceEncoder implements AudioDataListener
{
    private AudioRecorder recorder;
    private AacEncoder encoder;
    private byte[] outputBuffer;
    private int bitrate;
    private AtomicBoolean running;
    private Messenger messenger;

    /**
     * 创建一个语音编码器，初始状态为停止(必须执行过@start方法后才开始推流)
     *
     * @param sampleRate   音频采样率
     * @param channelCount 通道数(1或2)
     * @param bitrate      编码比特率
     */
    public VoiceEncoder(int sampleRate, int channelCount, int bitrate)
    {
        this.encoder = new AacEncoder();
        this.bitrate = bitrate;
        // Every encoded frame must fit in 1024 bytes.
        this.outputBuffer = new byte[1024];
        this.running = new AtomicBoolean(false);
        this.recorder = new AudioRecorder(sampleRate, channelCount);
        this.recorder.setDataListener(this);
        this.recorder.setProcessing(true);
        this.recorder.setEffectEnabled(true);
    }

    public void start()
    {
        if (!this.running.get())
        {
            // The flag is set before opening; if open or start throws, stop runs the teardown and
            // clears it, so a later start tries again.
            this.running.set(true);
            try
            {
                this.encoder.open(this.recorder.getSampleRate(),
                        this.recorder.getChannelCount(), this.bitrate);
                this.recorder.start();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                stop();
            }
        }
    }

    public void setCallback(Messenger messenger)
    {
        this.messenger = messenger;
    }

    @Override
    public void onAudioData(byte[] audio)
    {
        if (this.messenger != null)
        {
            // Called on the recorder thread. When no messenger is set, frames are not encoded at
            // all.
            int outputCount = this.encoder.encode(audio, this.outputBuffer);
            if (outputCount > 0)
            {
                if (this.messenger != null)
                {
                    try
                    {
                        // The copy is needed because outputBuffer is overwritten by the next
                        // frame.
                        byte[] buf = new byte[outputCount];
                        System.arraycopy(this.outputBuffer, 0, buf, 0, outputCount);
                        MsgVoiceData msgVoiceData = new MsgVoiceData(buf);
                        // Send failures are swallowed, so that frame is lost.
                        this.messenger.send(null, msgVoiceData);
                    }
                    catch (Exception e)
                    {
                        // ignore
                    }
                }
            }
        }
    }

    public void stop()
    {
        if (this.running.get())
        {
            // The recorder stops first, and stop joins its thread, so no frame is encoded after
            // the encoder closes.
            this.running.set(false);
            this.recorder.stop();
            this.encoder.close();
        }
    }
}

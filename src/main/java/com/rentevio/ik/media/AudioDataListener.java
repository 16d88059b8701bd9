package com.rentevio.ik.media;

/**
 * 音频数据监听器接口
 *
 */
public interface AudioDataListener
{
    /**
     * 音频数据回调
     *
     * @param audio 音频数据
     */
    public void onAudioData(byte audio[]);
}

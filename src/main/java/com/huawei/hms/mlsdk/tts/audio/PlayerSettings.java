/*
 * Holds the five values AudioPlayer passes to the AudioTrack constructor, three of which also go
 * to getMinBufferSize, plus a toString it logs. Fields are public and unchecked; sampleRateInHz
 * and audioFormat are read again later for timing and sample counts.
 */
package com.huawei.hms.mlsdk.tts.audio;

public final class PlayerSettings {

    /**
     * Stream type.
     */
    public int streamType;

    /**
     * Sample rate in Hz.
     */
    public int sampleRateInHz;

    /**
     * Channel config.
     */
    public int channelConfig;

    /**
     * Audio format.
     */
    public int audioFormat;

    /**
     * Play mode.
     */
    public int playMode;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PlayerSetting{");
        builder.append("streamType=").append(streamType);
        builder.append(", ");
        builder.append("sampleRateInHz=").append(sampleRateInHz);
        builder.append(", ");
        builder.append("channelConfig=").append(channelConfig);
        builder.append(", ");
        builder.append("audioFormat=").append(audioFormat);
        builder.append(", ");
        builder.append("playMode=").append(playMode);
        builder.append("}");
        return builder.toString();
    }
}

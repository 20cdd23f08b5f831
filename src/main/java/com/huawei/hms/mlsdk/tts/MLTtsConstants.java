package com.huawei.hms.mlsdk.tts;

/**
 * Constants for TTS callback.
 */
public class MLTtsConstants {
    /**
     * Event: start playback = 1.
     *
     */
    public static final int EVENT_PLAY_START = 1;
    /**
     * Event: Continue to play = 2.
     *
     */
    public static final int EVENT_PLAY_RESUME = 2;

    /**
     * Event: Pause = 3.
     *
     */
    public static final int EVENT_PLAY_PAUSE = 3;
    /**
     * Playback is finished or stopped = 4.
     *
     */
    public static final int EVENT_PLAY_STOP = 4;

    /**
     * The key of EVENT_PLAY_STOP : interrupted.
     *
     */
    public static final String EVENT_PLAY_STOP_INTERRUPTED = "interrupted";

    /**
     * Female voice
     */
    public static final String TTS_SPEAKER_FEMALE_ZH = "Female-zh";

    /**
     * Male voices
     */
    public static final String TTS_SPEAKER_MALE_ZH = "Male-zh";

    /**
     * Female voice (English)
     */
    public static final String TTS_SPEAKER_FEMALE_EN = "Female-en";

    /**
     * Male voices (English)
     */
    public static final String TTS_SPEAKER_MALE_EN = "Male-en";

    /**
     * Chinese
     */
    public static final String TTS_ZH_HANS = "zh-Hans";

    /**
     * English US
     */
    public static final String TTS_EN_US = "en-US";

}

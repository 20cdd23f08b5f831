/*
 * Holds the voice, speed, volume and pitch settings that OnlineSynthesisEngine copies into its
 * request config; each setter returns this for chaining.
 */
package com.huawei.hms.mlsdk.tts.speech;

import java.util.HashMap;
import java.util.Map;

public final class SpeechConfig {
    public int codec;
    float speed;
    float volume;
    float pitch;
    String voice;
    /**
     * Maps four labels to voice ids; setVoice with any other label stores null, which
     * executeRequest sends as "".
     */
    private final Map<String, String> voiceMap = new HashMap<>();
    /**
     * Set to 9 by OnlineSynthesisEngine.setConfig on API level 23 and above.
     */
    int codecType;

    public SpeechConfig() {
        this.voiceMap.put("Female-en", "en-US-st-1");
        this.voiceMap.put("Female-zh", "zh-Hans-st-1");
        this.voiceMap.put("Male-en", "en-US-st-2");
        this.voiceMap.put("Male-zh", "zh-Hans-st-2");
    }

    public final SpeechConfig setVoice(String voice) {
        this.voice = this.voiceMap.get(voice);
        return this;
    }

    // Scales the value by 5, rounds it to one decimal and clamps it to [1, 9].
    public final SpeechConfig setSpeed(float speed) {
        // Example: 1.0 gives 5.0; 0.1 gives 0.5, which is raised to 1.0; 2.5 gives 12.5, which is
        // lowered to 9.0.
        speed = Math.round(5.0f * speed * 10.0f) / 10.0f;
        if (speed < 1.0f) {
            this.speed = 1.0f;
        } else if (speed > 9.0f) {
            this.speed = 9.0f;
        } else {
            this.speed = speed;
        }
        return this;
    }

    // Scales the value by 5, rounds it to one decimal and clamps it to [1, 9].
    public final SpeechConfig setVolume(float volume) {
        volume = Math.round(5.0f * volume * 10.0f) / 10.0f;
        if (volume < 1.0f) {
            this.volume = 1.0f;
        } else if (volume > 9.0f) {
            this.volume = 9.0f;
        } else {
            this.volume = volume;
        }
        return this;
    }

    /**
     * Takes no argument, so pitch is always 5.0.
     */
    public final SpeechConfig setPitch() {
        this.pitch = Math.round(5.0f * 10.0f) / 10.0f;
        return this;
    }
}

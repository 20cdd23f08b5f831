package com.huawei.hms.mlsdk.tts.speech.model;

/**
 * The "config" part of a synthesis request.
 */
public final class TtsConfig {
    public String voice;
    public float pitch;
    public float speed;
    public float volume;
    /** 1: 16 kHz mono 16-bit PCM; 3: an encoded stream for the decoder. */
    public int codec;
    public int sampleRate = 16000;

    @Override
    public String toString() {
        return "TtsConfig{voice=" + voice + ", codec=" + codec + ", sampleRate=" + sampleRate
                + ", speed=" + speed + ", volume=" + volume + ", pitch=" + pitch + "}";
    }
}

/*
 * Pairs one text input with its voice settings as a fixed synthesis request.
 */
package com.huawei.hms.mlsdk.tts.speech.model;

public final class TtsRequest {
    public final TtsInput input;
    public final TtsConfig config;

    public TtsRequest(TtsInput input, TtsConfig config) {
        this.input = input;
        this.config = config;
    }
}

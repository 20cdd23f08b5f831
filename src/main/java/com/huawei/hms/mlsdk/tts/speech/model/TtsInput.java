package com.huawei.hms.mlsdk.tts.speech.model;

/**
 * The "data" part of a synthesis request: the text and its language.
 */
public final class TtsInput {
    public final String text;
    public final String language;

    public TtsInput(String text, String language) {
        this.text = text;
        this.language = language;
    }

    @Override
    public String toString() {
        return "TtsInput{text[" + (text == null ? 0 : text.length()) + "], language=" + language + "}";
    }
}

/*
 * Both fields are public and mutable, and stay null until a parser fills them.
 */
package com.huawei.hms.mlsdk.tts.speech.model;

/**
 * The server's JSON error reply.
 */
public final class TtsResponse {
    public String code;
    public String message;

    @Override
    public String toString() {
        return "TtsResponse{code=" + code + ", message=" + message + "}";
    }
}

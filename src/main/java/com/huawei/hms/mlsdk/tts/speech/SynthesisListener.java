/*
 * Receives synthesis events; in OnlineSynthesisEngine, onAudio's type marks the start, audio
 * bytes, a range header or the end.
 */
package com.huawei.hms.mlsdk.tts.speech;

public interface SynthesisListener {
    void onStart();

    void onAudio(String requestId, byte[] audio, int codeType, int type, Object responseHeader);

    void onWarning(String requestId, String message);

    void onError(String requestId, int retCode, String retMsg);

    void onFinish();
}

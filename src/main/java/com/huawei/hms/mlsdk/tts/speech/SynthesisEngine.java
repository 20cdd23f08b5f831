/*
 * A speech synthesis engine: configure it, set its listener, then start requests and stop or
 * cancel them.
 */
package com.huawei.hms.mlsdk.tts.speech;

public interface SynthesisEngine {
    void setConfig(SpeechConfig config);

    void start(SynthesisRequest request);

    void stop();

    void setListener(SynthesisListener synthesisListener);

    void cancel();
}

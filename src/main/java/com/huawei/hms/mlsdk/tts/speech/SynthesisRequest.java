/*
 * Carries one job's id, text and language, which OnlineSynthesisEngine.start reads; the id keys
 * its client map and its cancellation list.
 */
package com.huawei.hms.mlsdk.tts.speech;

public final class SynthesisRequest {
    String requestId;
    String text;
    String language;

    private SynthesisRequest(String requestId, String text, String language) {
        this.requestId = requestId;
        this.text = text;
        this.language = language;
    }

    /**
     * The byte argument is ignored; it only gives this public constructor a signature distinct
     * from the private one.
     */
    public SynthesisRequest(String requestId, String text, String language, byte unused) {
        this(requestId, text, language);
    }

    public static final class RequestParams {
        public String text;
        public String language;
        public String voice;
    }
}

package com.huawei.hms.mlsdk.tts.speech.network;

import java.io.IOException;

import okhttp3.Response;

/**
 * The server's reply, read segment by segment from its body.
 */
public final class AudioResponse {
    public final Response response;

    public AudioResponse(Response response) {
        this.response = response;
    }

    public byte[] readBytes(int count) throws IOException {
        return response.body().source().readByteArray(count);
    }
}

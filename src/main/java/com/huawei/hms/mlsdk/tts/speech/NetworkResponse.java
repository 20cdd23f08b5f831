/*
 * Holds an HTTP post's outcome: the OkHttp response, or, when that is null, an error type and
 * message.
 */
package com.huawei.hms.mlsdk.tts.speech;

import okhttp3.Response;

public final class NetworkResponse {
    public int errorType;
    public String errorMessage;
    public Response response = null;

    public NetworkResponse() {
    }
}

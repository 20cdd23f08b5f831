/*
 * Sends synthesis requests to the server over OkHttp and turns the outcome into a NetworkResponse.
 * Callers make a client with createClient, pass it to post on the single shared instance, and may
 * stop its calls with cancelClient. The instance holds no per-call state, so the client is the
 * only thing tied to a session. parseResponse reads a JSON error body apart from post.
 */
package com.huawei.hms.mlsdk.tts.speech.network;

import com.huawei.hms.mlsdk.tts.speech.NetworkResponse;
import com.huawei.hms.mlsdk.tts.speech.model.TtsResponse;
import com.huawei.hms.mlsdk.tts.utils.TtsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP to the TTS server. Its base URL is the system property hms.tts.server.
 */
public final class HttpClientManager {
    private static final String TAG = "HttpClientManager";
    private static final HttpClientManager INSTANCE = new HttpClientManager();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private HttpClientManager() {
    }

    public static HttpClientManager getInstance() {
        return INSTANCE;
    }

    public static String serverUrl() {
        // The property is read on every call, so a change takes effect with the next request.
        return System.getProperty("hms.tts.server", "https://tts.ml.example");
    }

    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static void cancelClient(OkHttpClient client) {
        if (client != null) {
            // cancelAll stops the queued and running calls made through this client. A null client
            // is ignored.
            client.dispatcher().cancelAll();
        }
    }

    /** Reads the JSON error body {code, message}; null when it is not such an object. */
    public static TtsResponse parseResponse(String body) {
        try {
            JSONObject object = new JSONObject(body);
            TtsResponse response = new TtsResponse();
            // getString throws when code is missing, so a body without code yields null. A missing
            // message becomes an empty string through optString.
            response.code = object.getString("code");
            response.message = object.optString("message");
            return response;
        } catch (JSONException e) {
            TtsLogger.warn(TAG, "not a TTS response: " + e.getMessage());
            return null;
        }
    }

    /**
     * POSTs the JSON to the path. On failure the response is null and errorType says why: 1 failed
     * to receive, 2 call already executed, 3 network unavailable, 4 socket timeout.
     */
    public NetworkResponse post(OkHttpClient client, String path, String json) {
        NetworkResponse result = new NetworkResponse();
        Request request = new Request.Builder().url(serverUrl() + path).post(RequestBody.create(json, JSON)).build();
        try {
            // execute blocks the calling thread until the reply headers arrive or a timeout hits:
            // 10 seconds to connect, 20 to read. The body stays open for the caller to read.
            result.response = client.newCall(request).execute();
        } catch (SocketTimeoutException e) {
            result.errorType = 4;
            result.errorMessage = e.getMessage();
        } catch (UnknownHostException | ConnectException e) {
            result.errorType = 3;
            result.errorMessage = e.getMessage();
        } catch (IOException e) {
            result.errorType = 1;
            result.errorMessage = e.getMessage();
        } catch (IllegalStateException e) {
            result.errorType = 2;
            result.errorMessage = e.getMessage();
        }
        return result;
    }
}

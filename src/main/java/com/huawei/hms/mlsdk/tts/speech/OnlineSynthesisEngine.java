/*
 * Sends text-to-speech requests to an online service over OkHttp and streams the returned audio to
 * a SynthesisListener. setConfig and setListener must be called before start: start uses ttsConfig
 * and calls listener.onStart with no null check, and handleResponse reads config.codecType. start
 * registers a per-request client in clients and queues a SynthesisTask on a shared executor. The
 * task builds the JSON body in executeRequest, posts it, and handleResponse reads the body either
 * as a JSON error or as a series of audio segments, each with an 8-byte header. stop cancels every
 * tracked client and records its id in cancelledIds, which the reading loop and sendError check so
 * that they go quiet.
 */
package com.huawei.hms.mlsdk.tts.speech;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.mlsdk.tts.speech.model.TtsConfig;
import com.huawei.hms.mlsdk.tts.speech.model.TtsInput;
import com.huawei.hms.mlsdk.tts.speech.model.TtsRequest;
import com.huawei.hms.mlsdk.tts.speech.model.TtsResponse;
import com.huawei.hms.mlsdk.tts.speech.model.ResponseHeader;
import com.huawei.hms.mlsdk.tts.speech.network.AudioResponse;
import com.huawei.hms.mlsdk.tts.speech.network.HttpClientManager;
import com.huawei.hms.mlsdk.tts.utils.TtsLogger;
import com.huawei.hms.mlsdk.tts.utils.thread.ExecutorHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public final class OnlineSynthesisEngine implements SynthesisEngine {
    /**
     * Kept by reference; setConfig may overwrite its codecType.
     */
    private SpeechConfig config;
    /**
     * Built by setConfig and passed into the TtsRequest of every later start.
     */
    private TtsConfig ttsConfig;
    /**
     * Id of the most recently started request; each task keeps its own copy.
     */
    private String requestId;
    private TtsInput textInput;
    private Map<Locale, List<Object>> voiceCache = new HashMap<>();
    /**
     * Synchronized because stop adds ids on the caller's thread while tasks read them; ids are
     * only ever added, so a cancelled id stays cancelled.
     */
    private List<String> cancelledIds = Collections.synchronizedList(new ArrayList<String>());
    private SynthesisListener listener;
    /**
     * Guarded by synchronizing on the map itself; holds the clients of requests that are started
     * but not yet finished or stopped.
     */
    Map<String, OkHttpClient> clients = new HashMap<>();

    public OnlineSynthesisEngine() {
    }

    @Override
    public final void setConfig(SpeechConfig config) {
        this.config = config;
        // On API level 23 and above, the caller's codecType is replaced with 9. Those devices
        // therefore request codec 3 and receive each segment's payload in one callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.config.codecType = 9;
        }

        // A new object rather than an update, so a TtsRequest that is already built keeps the
        // TtsConfig it was given.
        this.ttsConfig = new TtsConfig();
        this.ttsConfig.voice = this.config.voice;
        this.ttsConfig.pitch = this.config.pitch;
        this.ttsConfig.speed = this.config.speed;
        this.ttsConfig.volume = this.config.volume;
        // Codec type 9 requests codec 3, any other type requests codec 1.
        if (this.config.codecType != 9) {
            this.ttsConfig.codec = 1;
        } else {
            this.ttsConfig.codec = 3;
        }

    }

    @Override
    public final void start(SynthesisRequest event) {
        TtsLogger.info("SynthesisEngineOnline", "startSpeechSynthesis|event=" + event);
        this.textInput = new TtsInput(event.text, event.language);
        TtsLogger.info("SynthesisEngineOnline", "startSpeechSynthesis|" + this.textInput);
        // The shared field is overwritten by the next start, so the task below is handed the id
        // itself.
        this.requestId = event.requestId;
        this.listener.onStart();
        TtsRequest ttsRequest = new TtsRequest(this.textInput, this.ttsConfig);
        OkHttpClient okHttpClient = HttpClientManager.createClient();
        // The client is registered before the task is queued, so a stop that comes first can find
        // it and mark the id cancelled; run then returns without sending anything.
        synchronized (this.clients) {
            this.clients.put(this.requestId, okHttpClient);
        }

        SynthesisTask synthesisTask = new SynthesisTask(okHttpClient, this.requestId, ttsRequest);
        ExecutorHolder.INSTANCE.execute(synthesisTask);
    }

    @Override
    public final void stop() {
        TtsLogger.info("SynthesisEngineOnline", "stopSpeechSynthesis taskRecording:" + this.clients.size());
        // The lock stops a finishing task from removing its entry while this loop iterates.
        synchronized (this.clients) {
            Iterator<Map.Entry<String, OkHttpClient>> iterator = this.clients.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, OkHttpClient> entry = iterator.next();
                // The id is marked before the client is cancelled, so the reading loop, sendError
                // and the finally block in handleResponse already treat it as cancelled.
                this.cancelledIds.add(entry.getKey());
                HttpClientManager.cancelClient(entry.getValue());
                // Fires once for each request still tracked; the finally in handleResponse then
                // skips it for the cancelled request.
                this.listener.onFinish();
            }

            // Cleared so that the task's own clean-up in run finds nothing left to cancel.
            this.clients.clear();
        }
    }

    @Override
    public final void setListener(SynthesisListener listener) {
        this.listener = listener;
    }

    /**
     * There is no per-request cancel; every tracked request is stopped.
     */
    @Override
    public final void cancel() {
        this.stop();
    }

    /**
     * Called by executeRequest only for successful HTTP status codes; it consumes the response
     * body, and executeRequest closes the response afterwards.
     */
    final void handleResponse(String requestId, AudioResponse response) {
        // headers returns a list, so the contains checks below match a type in any of the header's
        // values.
        String contentType = response.response.headers("Content-Type").toString();
        TtsLogger.info("SynthesisEngineOnline", "contentType is " + contentType);
        // A JSON body carries a service error, whose code and message go to onError.
        if (contentType.contains("application/json")) {
            try {
                String errorResponseBody = response.response.body().string();
                TtsResponse ttsResponse = HttpClientManager.parseResponse(errorResponseBody);
                TtsLogger.debug("SynthesisEngineOnline", "TtsResponse is " + ttsResponse);
                if (ttsResponse == null) {
                    this.sendError(requestId, 199, "Unknown Error.");
                    return;
                }

                // The code arrives as a string; if it is not numeric, the NumberFormatException
                // handler reports 199.
                this.sendError(requestId, Integer.parseInt(ttsResponse.code), ttsResponse.message);
            } catch (IOException e) {
                TtsLogger.error("SynthesisEngineOnline", "getErrResponse failed" + e.getMessage());
                this.sendError(requestId, 100, "An I/O exception occurred when parsing audio streams.");
            } catch (NumberFormatException e) {
                this.sendError(requestId, 199, "Unknown Error.");
            }

        } else if (contentType.contains("application/octet-stream")) {
            // receivedAll ends the loop, sendHead marks the first good segment, bandwidthWarned
            // limits the listener warning to once, and lastHeader holds the last reported range.
            boolean receivedAll = false;
            boolean sendHead = true;
            boolean bandwidthWarned = false;
            ResponseHeader lastHeader = null;

            try {
                while(true) {
                    // Each pass reads one header; the loop stops once the final segment has been
                    // handled or stop has marked this id.
                    if (!receivedAll && !this.isCancelled(requestId)) {
                        BufferedSource bufferedSource = response.response.body().source();
                        // 8-byte segment header: type, reply type, length, has-more flag, offset, current length.
                        byte[] responseHeaderBuffer = bufferedSource.readByteArray(8L);
                        // The high nibble of the first byte is the type and the low nibble is the
                        // reply type.
                        int type = responseHeaderBuffer[0] >> 4 & 15;
                        int replyType = responseHeaderBuffer[0] & 15;
                        // A 22-bit length plus a 2-bit flag. Example: bytes 0x1F, 0x41 in
                        // positions 2 and 3 with byte 1 at zero give (0x1F<<6) + (0x41>>2) = 1984
                        // + 16 = 2000, and hasMore = 0x41 & 3 = 1.
                        int length = ((responseHeaderBuffer[1] & 255) << 14) + ((responseHeaderBuffer[2] & 255) << 6) + ((responseHeaderBuffer[3] & 255) >> 2);
                        int hasMore = responseHeaderBuffer[3] & 3;
                        // offset and currentLength are each 16-bit big-endian.
                        int offset = ((responseHeaderBuffer[4] & 255) << 8) + (responseHeaderBuffer[5] & 255);
                        int currentLength = ((responseHeaderBuffer[6] & 255) << 8) + (responseHeaderBuffer[7] & 255);
                        TtsLogger.info("TtsResponseAnalyzer", "The start offset is " + offset + ", and the currentLength is " + currentLength);
                        ResponseHeader ttsResponseHeader = new ResponseHeader(type, replyType, length, hasMore);
                        ttsResponseHeader.offset = offset;
                        ttsResponseHeader.currentLength = currentLength;
                        // A nonzero type or reply type reports error 102, and no payload is read
                        // for the segment. If more segments follow, the next 8 bytes are read as
                        // the next header; otherwise the end marker is sent and the loop stops.
                        if (ttsResponseHeader.type != 0 || ttsResponseHeader.replyType != 0) {
                            TtsLogger.error("SynthesisEngineOnline", "Error happened during processing this request: " + ttsResponseHeader.type + " getReplyType = " + ttsResponseHeader.replyType);
                            this.sendError(requestId, 102, "An audio segment is abnormal.");
                            if (ttsResponseHeader.hasMore == 0) {
                                receivedAll = true;
                                this.sendAudio(requestId, new byte[0], 1, null);
                            }
                            continue;
                        }

                        // A header repeating this request's previous range sends no second range
                        // callback.
                        if (lastHeader == null || ttsResponseHeader.offset != lastHeader.offset || ttsResponseHeader.currentLength != lastHeader.currentLength) {
                            lastHeader = ttsResponseHeader;
                            TtsLogger.info("SynthesisEngineOnline", "TtsResponseHeader start=" + ttsResponseHeader.offset + " len = " + ttsResponseHeader.currentLength);
                            // Callback type 2 passes the header itself, so the listener learns
                            // which range the following audio covers.
                            this.sendAudio(requestId, new byte[0], 2, ttsResponseHeader);
                        }

                        // The first good segment is preceded by the type 0 start marker. Its
                        // payload goes out whole when codecType is 9; otherwise it is split into
                        // 2000-byte chunks.
                        if (sendHead) {
                            this.sendAudio(requestId, new byte[0], 0, null);
                            if (this.config.codecType == 9) {
                                byte[] chunkData = response.readBytes(ttsResponseHeader.length);
                                this.sendAudio(requestId, chunkData, -1, null);
                            } else {
                                // Example: a length of 4500 gives two 2000-byte chunks and then
                                // 500 bytes. A length of 4000 still ends with a zero-length read
                                // and callback.
                                int totalBlocks = ttsResponseHeader.length / 2000;
                                int left = ttsResponseHeader.length % 2000;

                                for (int i = 0; i < totalBlocks; ++i) {
                                    byte[] chunkData = response.readBytes(2000);
                                    this.sendAudio(requestId, chunkData, -1, null);
                                }

                                byte[] chunkData = response.readBytes(left);
                                this.sendAudio(requestId, chunkData, -1, null);
                            }

                            sendHead = false;
                        } else {
                            // For later segments, the read time is compared with the audio
                            // duration the segment holds.
                            long requestTime = System.currentTimeMillis();
                            byte[] chunkData = response.readBytes(ttsResponseHeader.length);
                            long responseTime = System.currentTimeMillis();
                            if (!bandwidthWarned) {
                                // Assumes 32000 bytes per second, with integer division. A
                                // 16000-byte chunk counts as 500 ms, so a read longer than 500 ms
                                // counts as too slow.
                                int audioDuration = chunkData.length * 1000 / 32000;
                                long requestDuration = responseTime - requestTime;
                                // The log line repeats for every slow segment until
                                // bandwidthWarned is set.
                                if (audioDuration < requestDuration) {
                                    TtsLogger.warn("SynthesisEngineOnline", "The current bandwidth is insufficient." + "audioDuration[" + audioDuration + "]," + "requestDuration[" + requestDuration + "]");
                                }

                                // The listener is warned only when codecType is not 9, and only
                                // then is the flag set; with codecType 9, only the log line is
                                // written.
                                if (this.config.codecType != 9 && audioDuration < requestDuration) {
                                    this.listener.onWarning(requestId, "Insufficient network bandwidth");
                                    bandwidthWarned = true;
                                }
                            }

                            this.sendAudio(requestId, chunkData, -1, null);
                        }

                        TtsLogger.debug("SynthesisEngineOnline", "current has more:" + ttsResponseHeader.hasMore);
                        // A nonzero flag means another header follows directly.
                        if (ttsResponseHeader.hasMore != 0) {
                            continue;
                        }

                        TtsLogger.debug("SynthesisEngineOnline", "Has more segment? [yes(1)| no(0)]:" + ttsResponseHeader.hasMore);
                        receivedAll = true;
                        // Callback type 1 marks the end of this request's audio.
                        this.sendAudio(requestId, new byte[0], 1, null);
                        continue;
                    }

                    // Reached once the final segment has been handled or the id has been
                    // cancelled; the finally block below still runs.
                    return;
                }
            } catch (IOException e) {
                TtsLogger.error("SynthesisEngineOnline", "while getting the buffer, catch an exception: " + e.getClass().getSimpleName() + " " + e.getMessage());
                // A failed read reports error 100; sendError drops it if the id is cancelled.
                this.sendError(requestId, 100, "An I/O exception occurred when parsing audio streams.");
                return;
            } finally {
                // Runs on normal end, on cancellation exit and on I/O error. The JSON and
                // unknown-type branches do not call onFinish, nor does a request that stop has
                // already finished.
                if (!this.isCancelled(requestId)) {
                    this.listener.onFinish();
                }
            }
        } else {
            // Any content type other than JSON or octet-stream is reported as 199, with no
            // onFinish.
            TtsLogger.warn("SynthesisEngineOnline", "Unrecognized Content-Type");
            this.sendError(requestId, 199, "Unknown Error.");
        }
    }

    /**
     * Errors are dropped when no listener is set or when stop has already cancelled the request.
     */
    final void sendError(String requestId, int retCode, String retMsg) {
        if (this.listener == null) {
            TtsLogger.warn("SynthesisEngineOnline", "sendErrorResult listener has been clear");
        } else {
            if (this.isCancelled(requestId)) {
                return;
            }

            this.listener.onError(requestId, retCode, retMsg);
        }
    }

    final boolean isCancelled(String requestId) {
        return this.cancelledIds != null && this.cancelledIds.contains(requestId);
    }

    /**
     * Type codes as used by handleResponse: 0 before the first audio, -1 for audio bytes, 2 for a
     * range header, 1 for the end. Unlike sendError, this does not check for cancellation.
     */
    private void sendAudio(String requestId, byte[] audioData, int type, Object header) {
        TtsLogger.debug("SynthesisEngineOnline", "sendBackAudioData " + requestId + " is true");
        if (this.listener == null) {
            TtsLogger.warn("SynthesisEngineOnline", "sendBackAudioData listener has been clear");
        } else {
            this.listener.onAudio(requestId, audioData, this.config.codecType, type, header);
        }
    }

    /**
     * Runs on the executor thread. It builds
     * {"data":{text,language},"config":{person,codec,sampleRate,speed,volume,pitch}}, posts it,
     * and hands a successful response to handleResponse.
     */
    final void executeRequest(OkHttpClient client, String requestId, TtsRequest ttsRequest) {
        String requestJson;
        try {
            JSONObject requestObject = new JSONObject();
            Object data;
            if (ttsRequest.input == null) {
                // A null input or config becomes an empty string in the JSON, and null text,
                // language or voice values become empty strings.
                data = "";
            } else {
                TtsInput input = ttsRequest.input;
                JSONObject dataObject = new JSONObject();
                dataObject.put("text", input.text == null ? "" : input.text);
                dataObject.put("language", input.language == null ? "" : input.language);
                data = dataObject;
            }
            requestObject.put("data", data);
            Object configData;
            if (ttsRequest.config == null) {
                configData = "";
            } else {
                TtsConfig requestConfig = ttsRequest.config;
                TtsLogger.info("TtsConfig", requestConfig.toString());
                JSONObject configObject = new JSONObject();
                configObject.put("person", requestConfig.voice == null ? "" : requestConfig.voice);
                configObject.put("codec", requestConfig.codec);
                configObject.put("sampleRate", requestConfig.sampleRate);
                // Speed, volume and pitch are sent as strings; a speed of 5.0f is sent as "5.0".
                configObject.put("speed", String.valueOf(requestConfig.speed));
                configObject.put("volume", String.valueOf(requestConfig.volume));
                configObject.put("pitch", String.valueOf(requestConfig.pitch));
                configData = configObject;
            }
            requestObject.put("config", configData);
            requestJson = requestObject.toString();
            TtsLogger.info("SynthesisEngineOnline", "requestJson:" + requestJson);
        } catch (JSONException e) {
            this.sendError(requestId, 103, "get Json string wrong");
            return;
        }

        if (TextUtils.isEmpty(requestJson)) {
            TtsLogger.error("SynthesisEngineOnline", "requestJson is empty");
            this.sendError(requestId, 103, "input is empty");
            return;
        }

        long startTime = System.currentTimeMillis();
        NetworkResponse networkResponse = HttpClientManager.getInstance().post(client, "/v1/tts/text2audio", requestJson);
        Response response = networkResponse.response;
        TtsLogger.debug("SynthesisEngineOnline", "Network request duration:" + (System.currentTimeMillis() - startTime));
        // A null response means the post failed. errorType picks the code: 1, 2 and 4 give 198, 3
        // gives 104, and any other value gives 105.
        if (response == null) {
            TtsLogger.error("SynthesisEngineOnline", "Speech synthesis request failed!");
            int errorType = networkResponse.errorType;
            if (errorType == 1) {
                this.sendError(requestId, 198, "Failed to receive streams.Reason: " + networkResponse.errorMessage);
            } else if (errorType == 2) {
                this.sendError(requestId, 198, "the call has already been executed");
            } else if (errorType == 3) {
                this.sendError(requestId, 104, "The network is unavailable.");
            } else if (errorType == 4) {
                this.sendError(requestId, 198, "Socket connection timed out.");
            } else {
                this.sendError(requestId, 105, "network no response");
            }
            return;
        }

        AudioResponse audioResponse = new AudioResponse(response);
        // An unsuccessful status is passed on as the error code; a 500 reaches onError as 500 with
        // "http error.".
        if (audioResponse.response.isSuccessful()) {
            this.handleResponse(requestId, audioResponse);
        } else {
            TtsLogger.error("SynthesisEngineOnline", "HTTP ERROR:" + audioResponse.response.code());
            this.sendError(requestId, audioResponse.response.code(), "http error.");
        }
        TtsLogger.info("TtsResponseAnalyzer", "Close Source!");
        // Closed after either branch, so the connection is released once handleResponse has read
        // all it needs.
        audioResponse.response.close();
    }

    /**
     * Carries its own client and id, so a later start cannot change which request this task
     * serves.
     */
    final class SynthesisTask implements Runnable {
        private OkHttpClient client;
        private String requestId;
        private TtsRequest ttsRequest;

        public SynthesisTask(OkHttpClient client, String requestId, TtsRequest ttsRequest) {
            this.client = client;
            this.requestId = requestId;
            this.ttsRequest = ttsRequest;
        }

        @Override
        public final void run() {
            // A request stopped before its task ran sends nothing; stop has already called
            // onFinish for it.
            if (OnlineSynthesisEngine.this.isCancelled(this.requestId)) {
                return;
            }

            OnlineSynthesisEngine.this.executeRequest(this.client, this.requestId, this.ttsRequest);
            // After the request ends, its entry is removed so that stop no longer cancels it or
            // calls onFinish for it; if stop already cleared the map, nothing is left to remove.
            synchronized (OnlineSynthesisEngine.this.clients) {
                if (OnlineSynthesisEngine.this.clients.containsKey(this.requestId)) {
                    HttpClientManager.cancelClient(OnlineSynthesisEngine.this.clients.get(this.requestId));
                    OnlineSynthesisEngine.this.clients.remove(this.requestId);
                }

            }
        }
    }
}

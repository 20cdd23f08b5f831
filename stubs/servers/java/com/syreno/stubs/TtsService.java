// Replacement of the cloud TTS server's /v1/tts/text2audio, which can't be had here: it speaks the
// request's text for real with espeak-ng, in the voice that "person" names.
package com.syreno.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers with one segment per word of the text: an 8-byte header (type and reply type 0, an
 * 18-bit length, a 2-bit has-more flag, then the word's offset and length in the text, 16 bits
 * each) and the word's audio, as 16 kHz mono 16-bit PCM for codec 1 or as a WAV stream of it for
 * codec 3. Empty text or an unknown person gets a JSON {code, message}.
 */
public final class TtsService {
    public static final int SAMPLE_RATE = 16000;
    private static final Map<String, String> VOICES = Map.of(
            "en-US-st-1", "en-us+f3", "en-US-st-2", "en-us+m3",
            "zh-Hans-st-1", "cmn+f3", "zh-Hans-st-2", "cmn+m3");

    /** Every request body received. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        String text;
        JSONObject config;
        try {
            JSONObject request = new JSONObject(body);
            text = request.getJSONObject("data").optString("text");
            config = request.getJSONObject("config");
        } catch (JSONException e) {
            error(exchange, "7001", "Bad request: " + e.getMessage());
            return;
        }
        String voice = VOICES.get(config.optString("person"));
        if (text.trim().isEmpty()) {
            error(exchange, "7002", "The text is empty.");
            return;
        }
        if (voice == null) {
            error(exchange, "7005", "Unsupported person: " + config.optString("person"));
            return;
        }
        boolean wav = config.optInt("codec", 1) == 3;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        Matcher word = Pattern.compile("\\S+").matcher(text);
        boolean more = word.find();
        while (more) {
            int start = word.start();
            int end = word.end();
            byte[] audio = speak(word.group(), voice, config);
            if (wav) {
                audio = wav(audio);
            }
            more = word.find();
            reply.write(header(audio.length, more, start, end - start));
            reply.write(audio);
        }
        ReplacementServer.reply(exchange, 200, "application/octet-stream", reply.toByteArray());
    }

    private static void error(HttpExchange exchange, String code, String message) throws IOException {
        ReplacementServer.reply(exchange, 200, "application/json", ReplacementServer.json("code", code, "message", message));
    }

    static byte[] header(int length, boolean hasMore, int offset, int currentLength) {
        return new byte[]{0, (byte) (length >> 14), (byte) (length >> 6), (byte) ((length & 0x3F) << 2 | (hasMore ? 1 : 0)),
                (byte) (offset >> 8), (byte) offset, (byte) (currentLength >> 8), (byte) currentLength};
    }

    /** The word spoken by espeak-ng (5 is its normal speed, volume and pitch), as 16 kHz PCM. */
    public static byte[] speak(String word, String voice, JSONObject config) throws IOException {
        double speed = config.optDouble("speed", 5);
        double volume = config.optDouble("volume", 5);
        double pitch = config.optDouble("pitch", 5);
        Process espeak = new ProcessBuilder("espeak-ng", "-v", voice, "--stdout", "--stdin",
                "-s", String.valueOf((int) (175 * speed / 5)), "-a", String.valueOf((int) (100 * volume / 5)),
                "-p", String.valueOf((int) (10 * pitch))).start();
        try (OutputStream in = espeak.getOutputStream()) {
            in.write(word.getBytes(StandardCharsets.UTF_8));
        }
        byte[] out = espeak.getInputStream().readAllBytes();
        // espeak-ng writes a 44-byte WAV header, then mono 16-bit samples at its own rate.
        ByteBuffer wav = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        int rate = wav.getInt(24);
        int samples = (out.length - 44) / 2;
        int resampled = (int) ((long) samples * SAMPLE_RATE / rate);
        ByteBuffer pcm = ByteBuffer.allocate(resampled * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < resampled; i++) {
            double at = (double) i * rate / SAMPLE_RATE;
            int j = (int) at;
            short a = wav.getShort(44 + 2 * j);
            short b = j + 1 < samples ? wav.getShort(44 + 2 * (j + 1)) : a;
            pcm.putShort((short) Math.round(a + (b - a) * (at - j)));
        }
        return pcm.array();
    }

    /** 16 kHz mono 16-bit PCM in a WAV container. */
    static byte[] wav(byte[] pcm) {
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        return wav.array();
    }
}

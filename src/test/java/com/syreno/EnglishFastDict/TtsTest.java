/*
 * Runs MLTtsEngine and its AudioPlayer against a local ReplacementServer whose address is put in
 * the hms.tts.server property. Before each test a raw-audio decoder is registered so the PCM the
 * server produces for "apple" plays through a shadow AudioTrack. Every byte written to a track is
 * gathered in played, and every callback is logged as a string in events, so tests wait for an
 * exact string or a byte count rather than for a length of time. Track events that would come from
 * the native layer are posted by reflection to drive range and end reports. The last test uses
 * AudioPlayer alone to show that a second task's start and range wait until the first task's data
 * has played.
 */
package com.syreno.EnglishFastDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.MenuItem;

import com.huawei.hms.mlsdk.tts.MLTtsCallback;
import com.huawei.hms.mlsdk.tts.MLTtsConfig;
import com.huawei.hms.mlsdk.tts.MLTtsConstants;
import com.huawei.hms.mlsdk.tts.MLTtsEngine;
import com.huawei.hms.mlsdk.tts.MLTtsError;
import com.huawei.hms.mlsdk.tts.MLTtsWarn;
import com.huawei.hms.mlsdk.tts.audio.AudioChunk;
import com.huawei.hms.mlsdk.tts.audio.AudioPlayer;
import com.huawei.hms.mlsdk.tts.audio.PlaybackListener;
import com.huawei.hms.mlsdk.tts.audio.PlayerSettings;
import com.huawei.hms.mlsdk.tts.utils.thread.ExecutorHolder;
import com.syreno.stubs.ReplacementServer;
import com.syreno.stubs.TtsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MLTtsEngine as the app creates it, speaking through the TTS server replacement. */
public class TtsTest extends AppTest {
    /**
     * Started before and stopped after each test; its recorded request bodies show what the engine
     * sent.
     */
    private ReplacementServer server;
    /**
     * Filled from the playback thread while the test polls, so reads and writes both lock the
     * stream itself.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Callbacks arrive on engine threads while the test reads the list, hence a copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The tests compare played byte counts against its length, for example twice its length for a
     * two-word text.
     */
    private byte[] pcm;

    /**
     * Turns each callback into a string such as "range 0..5" or "error 11301 Input text error." so
     * tests can wait for or compare exact entries.
     */
    private final MLTtsCallback callback = new MLTtsCallback() {
        @Override
        public void onError(String taskId, MLTtsError error) {
            events.add("error " + error.getErrorId() + " " + error.getErrorMsg());
        }

        @Override
        public void onWarn(String taskId, MLTtsWarn warn) {
            events.add("warn " + warn.getWarnMsg());
        }

        @Override
        public void onRangeStart(String taskId, int start, int end) {
            events.add("range " + start + ".." + end);
        }

        @Override
        public void onEvent(String taskId, int eventId, Bundle bundle) {
            // Only events that carry a bundle report the interrupted flag; the others log just the
            // id.
            events.add("event " + eventId + (bundle == null ? "" : " interrupted=" + bundle.getBoolean(MLTtsConstants.EVENT_PLAY_STOP_INTERRUPTED)));
        }
    };

    /** The device's decoder: the audio track it extracts is the PCM that the server speaks for "apple". */
    @Before
    public void startServerAndDecoder() throws Exception {
        server = ReplacementServer.start(0);
        System.setProperty("hms.tts.server", server.baseUrl());
        pcm = TtsService.speak("apple", "en-us+f3", new JSONObject());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("MediaDataSource"),
                MediaFormat.createAudioFormat("audio/raw", TtsService.SAMPLE_RATE, 1), pcm);
        // The raw decoder copies each input buffer to its output unchanged, so the bytes played
        // equal the extracted PCM.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // Removed again in stopServer, so one test's recordings do not reach the next.
        ShadowAudioTrack.addAudioDataListener(recorder);
    }

    private final ShadowAudioTrack.OnAudioDataWrittenListener recorder = (track, bytes, format) -> {
        synchronized (played) {
            played.write(bytes, 0, bytes.length);
        }
    };

    @After
    public void stopServer() {
        ShadowAudioTrack.removeAudioDataListener(recorder);
        server.stop();
    }

    /**
     * Builds a fresh engine with the app's voice settings and the shared callback; tests call it
     * again after shutting one down.
     */
    private MLTtsEngine engine() {
        MLTtsEngine engine = new MLTtsEngine(new MLTtsConfig().setLanguage("en-US").setPerson("Female-en").setSpeed(1.0f).setVolume(1.0f));
        engine.setTtsCallback(callback);
        return engine;
    }

    /**
     * Polls through AppTest's await until this exact string has been logged.
     */
    private void awaitEvent(String event) throws InterruptedException {
        await(() -> events.contains(event));
    }

    private int playedBytes() {
        synchronized (played) {
            return played.size();
        }
    }

    /** The device reports the track's new playback position, as its native layer does. */
    private static void positionReached(MLTtsEngine engine) {
        // Each call moves range reporting on by one word: two calls in the speak test yield the
        // ranges of both words.
        Object controller = ReflectionHelpers.getField(engine, "synthesisController");
        trackEvent(ReflectionHelpers.getField(controller, "audioOutput"), 4);
    }

    /** The player's track reports an event from its native layer: 3 its marker, 4 a new position. */
    private static void trackEvent(Object player, int event) {
        // The track is handed over in a WeakReference, as the native layer does, and the main
        // looper is then idled so the track's listener has run before the test checks events.
        AudioTrack track = ReflectionHelpers.getField(player, "audioTrack");
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSpeakMenuItemSpeaksTheWord() throws Exception {
        installHmsCore();
        WordMeaningActivity page = openMeaning(new Intent(context(), WordMeaningActivity.class).putExtra(WordMeaningActivity.WORD_INDEX_PARAM, 15));
        MenuItem speak = menu(page).findItem(R.id.menu_speak);
        menu(page).performIdentifierAction(R.id.menu_speak, 0);
        // The menu update runs on the main looper, so it is idled before the item's state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(speak.isEnabled());
        assertTrue(speak.getActionView() != null);
        await(() -> playedBytes() == pcm.length);
        // The request body holds the text under data and the voice under config.
        JSONObject request = new JSONObject(server.tts.requests.get(0));
        assertEquals("apple", request.getJSONObject("data").getString("text"));
        assertEquals("en-US-st-1", request.getJSONObject("config").getString("person"));

        // Stopping the page's engine, read by reflection, must re-enable the item and clear its
        // action view.
        MLTtsEngine engine = ReflectionHelpers.getField(page, "mlTtsEngine");
        engine.stop();
        await(() -> speak.isEnabled());
        assertEquals(null, speak.getActionView());
    }

    @Test
    public void speakPlaysPausesResumesReportsRangesAndStops() throws Exception {
        MLTtsEngine engine = engine();
        // Both words decode through the same track, so the bytes played reach twice the PCM
        // length.
        String taskId = engine.speak("apple water", MLTtsEngine.QUEUE_APPEND);
        assertTrue(taskId.length() > 13);
        awaitEvent("event " + MLTtsConstants.EVENT_PLAY_START);
        await(() -> playedBytes() == 2 * pcm.length);
        JSONObject config = new JSONObject(server.tts.requests.get(0)).getJSONObject("config");
        assertEquals(3, config.getInt("codec"));
        // Speed 1.0f is sent as "5.0"; the next test shows 2.0f sent as "9.0".
        assertEquals("5.0", config.getString("speed"));

        // Ranges are character offsets into "apple water": 0..5 covers "apple" and 6..11 covers
        // "water".
        positionReached(engine);
        positionReached(engine);
        awaitEvent("range 0..5");
        awaitEvent("range 6..11");

        engine.pause();
        awaitEvent("event " + MLTtsConstants.EVENT_PLAY_PAUSE);
        engine.resume();
        awaitEvent("event " + MLTtsConstants.EVENT_PLAY_RESUME);
        engine.stop();
        awaitEvent("event " + MLTtsConstants.EVENT_PLAY_STOP + " interrupted=true");
        engine.shutdown();
    }

    @Test
    public void flushDropsQueuedTasksAndUpdateConfigChangesTheVoice() throws Exception {
        MLTtsEngine engine = engine();
        // updateConfig before speaking changes the voice for later tasks: "Male-en" is sent as
        // person "en-US-st-2" and speed 2.0f as "9.0".
        engine.updateConfig(new MLTtsConfig().setPerson("Male-en").setSpeed(2.0f));
        engine.speak("apple", MLTtsEngine.QUEUE_APPEND);
        engine.speak("queued", MLTtsEngine.QUEUE_APPEND);
        // QUEUE_FLUSH drops tasks not yet sent, so "queued" never reaches the server; the sleep
        // gives any such request time to arrive before the check.
        engine.speak("water", MLTtsEngine.QUEUE_FLUSH);
        await(() -> server.tts.requests.stream().anyMatch(body -> body.contains("\"water\"")));
        Thread.sleep(200);
        assertFalse(server.tts.requests.stream().anyMatch(body -> body.contains("queued")));
        JSONObject request = new JSONObject(server.tts.requests.stream().filter(body -> body.contains("\"water\"")).findFirst().get());
        assertEquals("en-US-st-2", request.getJSONObject("config").getString("person"));
        assertEquals("9.0", request.getJSONObject("config").getString("speed"));
        engine.shutdown();
    }

    @Test
    public void badInputAndAShutDownEngineAreErrorsAndALaterEngineStillSpeaks() throws Exception {
        MLTtsEngine engine = engine();
        // Empty text, an unknown queue mode and a speak after shutdown are each reported by the
        // time the call returns, in call order, so the list is compared with no waiting.
        engine.speak("", MLTtsEngine.QUEUE_APPEND);
        engine.speak("apple", 7);
        engine.shutdown();
        engine.speak("apple", MLTtsEngine.QUEUE_APPEND);
        assertEquals(List.of("error 11301 Input text error.", "error 11301 Not support mode",
                "error 11304 The engine has been shutdown."), events);

        // A new engine is unaffected by the old one's shutdown.
        events.clear();
        engine().speak("apple", MLTtsEngine.QUEUE_APPEND);
        awaitEvent("event " + MLTtsConstants.EVENT_PLAY_START);
    }

    @Test
    public void serverAndNetworkErrorsReachTheCallback() throws Exception {
        MLTtsEngine engine = engine();
        // The server rejects the person this voice maps to, and the engine passes the error on as
        // 11303 with the server's message.
        engine.updateConfig(new MLTtsConfig().setPerson("Female-fr"));
        engine.speak("apple", MLTtsEngine.QUEUE_APPEND);
        awaitEvent("error 11303 Unsupported person: ");
        engine.shutdown();

        // A new engine picks up the changed address, and the failed connection is reported as
        // 11302.
        System.setProperty("hms.tts.server", "http://127.0.0.1:9");
        events.clear();
        engine().speak("apple", MLTtsEngine.QUEUE_APPEND);
        awaitEvent("error 11302 The network is unavailable.");
    }

    /** Two tasks reach the player in turn: the second one's start and its range wait until the first has played. */
    @Test
    public void thePlayerPlaysTheLastChunkAndStartsTheNextTaskWhenTheFirstHasPlayed() throws Exception {
        // 16 kHz, mono, 16-bit: the 3200-byte chunk below is 1600 samples, a tenth of a second.
        PlayerSettings settings = new PlayerSettings();
        settings.sampleRateInHz = 16000;
        settings.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        settings.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        settings.playMode = AudioTrack.MODE_STREAM;
        AudioPlayer player = new AudioPlayer(settings);
        player.setCallback(new PlaybackListener() {
            @Override
            public void onSegmentStart(String id) {
                events.add("start " + id);
            }

            @Override
            public void onError(String id, String error) {
                events.add("error " + id);
            }

            @Override
            public void onSegmentEnd(String id, boolean flushed) {
                events.add("end " + id);
            }

            @Override
            public void onRangeReached(String id, int start, int end) {
                events.add("range " + id + " " + start + ".." + end);
            }

            @Override
            public void onPause(String id) {
                events.add("pause " + id);
            }

            @Override
            public void onResume(String id) {
                events.add("resume " + id);
            }

            @Override
            public void onAlmostDone() {
            }
        });
        player.start();
        // "first" starts before the pause, so its start is logged; its data and "second"'s range
        // and start then wait while the player is paused.
        player.onSegmentEvent(0, "first", null);
        player.pause();
        AudioChunk.Builder chunk = new AudioChunk.Builder().setData(new byte[3200]);
        chunk.taskId = "first";
        player.writeData(chunk.build());
        player.onSegmentEvent(1, "first", null);
        Bundle range = new Bundle();
        range.putInt("rangeStart", 0);
        range.putInt("rangeLen", 5);
        player.onSegmentEvent(2, "second", range);
        player.onSegmentEvent(0, "second", null);
        // While paused, a position report plays nothing and releases nothing held for "second".
        trackEvent(player, 4);
        assertEquals(List.of("start first", "pause first"), events);

        player.resume();
        // After resume the 3200 bytes play; the position report and then the marker yield, in
        // order, the range of "second", the end of "first" and the start of "second".
        await(() -> playedBytes() == 3200);
        trackEvent(player, 4);
        trackEvent(player, 3);
        assertEquals(List.of("start first", "pause first", "resume first", "range second 0..5", "end first", "start second"), events);
        player.release();
        // The shared executor is shut down so that its threads do not outlive the test.
        ExecutorHolder.INSTANCE.executor.shutdownNow();
    }
}

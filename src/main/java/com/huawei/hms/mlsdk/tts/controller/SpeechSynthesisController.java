/*
 * Coordinates text-to-speech playback. Queued synthesis events are sent one at a time to an online
 * synthesis engine, and the audio comes back through engineListener as AudioChunks placed in
 * segmentQueue. A looper thread then drains that queue into an AudioPlayer, first passing chunks
 * with encoding 9 through an AudioDecoder. One control loop on ControllerThread, guarded by lock
 * and condition, decides on each pass whether to start the next event or to handle a segment.
 * Engine, player and decoder callbacks update the shared flags and call notifyWorker to wake that
 * loop. taskHistory marks which task ids are live, so chunks belonging to cleared tasks are
 * dropped.
 */
package com.huawei.hms.mlsdk.tts.controller;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.mlsdk.tts.MLTtsConfig;
import com.huawei.hms.mlsdk.tts.MLTtsError;
import com.huawei.hms.mlsdk.tts.MLTtsWarn;
import com.huawei.hms.mlsdk.tts.audio.AudioChunk;
import com.huawei.hms.mlsdk.tts.audio.AudioDecoder;
import com.huawei.hms.mlsdk.tts.audio.AudioPlayer;
import com.huawei.hms.mlsdk.tts.audio.Decoder;
import com.huawei.hms.mlsdk.tts.audio.PlaybackController;
import com.huawei.hms.mlsdk.tts.audio.PlaybackListener;
import com.huawei.hms.mlsdk.tts.audio.PlayerSettings;
import com.huawei.hms.mlsdk.tts.speech.OnlineSynthesisEngine;
import com.huawei.hms.mlsdk.tts.speech.SynthesisEngine;
import com.huawei.hms.mlsdk.tts.speech.SynthesisListener;
import com.huawei.hms.mlsdk.tts.speech.SynthesisRequest;
import com.huawei.hms.mlsdk.tts.speech.model.ResponseHeader;
import com.huawei.hms.mlsdk.tts.utils.TtsLogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 语音合成控制器，用于控制语音合成引擎、解码器和音频播放器工作。
 */
public final class SpeechSynthesisController {
    private static final String TAG = "SpeechSynthesisController";

    /**
     * 引擎任务是否可处理
     */
    public volatile boolean started = false;

    /**
     * 引擎是否已经关闭
     */
    public volatile boolean shutdown = false;

    /**
     * 标识解码器是否正在工作
     */
    volatile boolean decoderWorking = false;

    /**
     * 标识是否已播放完成
     */
    boolean audioDrained = true;

    /**
     * 标识是否合成已结束
     */
    boolean engineFree = true;

    /**
     * 为true时控制线程正在处理，无需唤醒
     */
    boolean waiting = false;

    /**
     * TTS引擎配置 {@link MLTtsConfig}
     */
    public final MLTtsConfig config;

    /**
     * 引擎的任务是否存活, key是taskId
     */
    volatile Map<String, Integer> taskHistory = new HashMap<>();

    /**
     * 语音合成片段队列
     */
    volatile Queue<AudioChunk> segmentQueue = new ConcurrentLinkedQueue<>();

    /**
     * 结果分发器
     */
    public DispatchListener dispatcher;

    /**
     * 语音合成引擎
     */
    public SynthesisEngine engine;

    /**
     * 音频播放器
     */
    public PlaybackController audioOutput;

    /**
     * 当前需要合成的触发事件堆
     * <p>
     * 合成时，通过{@link #processEvent()}方法轮询任务
     */
    TaskQueue eventManager;

    /**
     * 当前解码器
     */
    Decoder decoder;

    /**
     * Looked up in engineListener.onError. A code missing from this map is reported as id 11399
     * with the message "Unknown Error".
     */
    public Map<Integer, Integer> engineErrorCodes = new HashMap<>();
    /**
     * Same role for player errors, but playerListener.onError only ever looks up the fixed code
     * 200.
     */
    public Map<Integer, Integer> playerErrorCodes = new HashMap<>();

    /**
     * 事件线程
     */
    public ControllerThread controllerThread;

    /**
     * 事件处理线程
     */
    public HandlerThread workerThread = null;

    /**
     * 事件处理线程句柄
     */
    public Handler handler = null;

    /**
     * Guards the control loop's wait on condition, which notifyWorker signals while holding this
     * lock.
     */
    public Lock lock;

    public Condition condition;

    /**
     * 语音合成引擎监听
     */
    public SynthesisListener engineListener = new SynthesisListener() {
        // Wraps each engine callback in an AudioChunk tagged with its task id and format, then
        // queues it through addSegment, which drops it if the task was cleared. Event type 0 marks
        // the start chunk, 1 the end chunk and 2 a text-range marker. Any other type is plain
        // audio.
        @Override
        public void onAudio(String taskId, byte[] audioData, int audioFormat, int eventType, Object eventInfo) {
            AudioChunk.Builder ab = buildAudioChunk(taskId, audioFormat, audioData);
            switch (eventType) {
                case 0:
                    TtsLogger.info(TAG, "Receive START taskId [" + taskId + "] data[" + audioData.length + "]");
                    ab.isStart = true;
                    break;
                case 1:
                    TtsLogger.info(TAG, "Receive END taskId [" + taskId + "] data[" + audioData.length + "]");
                    ab.isEnd = true;
                    break;
                case 2:
                    // Only type 2 carries a ResponseHeader; any other object here throws
                    // ClassCastException. The range values travel in the chunk's pitch and volume
                    // fields, and processSegment reads them back into a Bundle.
                    ResponseHeader range = (ResponseHeader) eventInfo;
                    TtsLogger.info(TAG, "Receive RANGE_START [" + taskId + "] setRangeStartIndex["
                            + range.offset + "] setRangeLen[" + range.currentLength + "]");
                    // isTail tells processSegment to send the player segment event 2 with the
                    // range values.
                    ab.isTail = true;
                    ab.pitch = range.offset;
                    ab.volume = range.currentLength;
                    break;
                default:
                    TtsLogger.info(TAG, "Receive segment taskId [" + taskId + "] data[" + audioData.length
                            + "] audioFormat[" + audioFormat + "]");
                    break;
            }
            addSegment(ab.build());
        }

        // Marks the engine free, maps the code to a public error, then queues an empty end chunk
        // so processSegment still sends the player an end event for this task. The extension pads
        // codes below 1000 with one zero, so 42 becomes "042" and 1500 stays "1500".
        @Override
        public void onError(String taskId, int errorCode, String errorMessage) {
            TtsLogger.error(TAG, "Receive engine error taskId[" + taskId + "] errorCode[" + errorCode + "]"
                    + " errorMsg[" + errorMessage + "]");
            engineFree = true;
            int errorId = engineErrorCodes.containsKey(errorCode) ? engineErrorCodes.get(errorCode) : 11399;
            String errorMsg = engineErrorCodes.containsKey(errorCode) ? errorMessage : "Unknown Error";
            String extension = (errorCode < 1000 ? "0" + errorCode : "" + errorCode);
            MLTtsError error = new MLTtsError.Builder().
                    setErrorId(errorId).setErrorMsg(errorMsg).setExtension(extension).build();
            dispatcher.onDispatchError(taskId, error);
            AudioChunk.Builder ab = buildAudioChunk(taskId, 2, new byte[0]);
            ab.isEnd = true;
            addSegment(ab.build());
        }

        @Override
        public void onWarning(String taskId, String warningMessage) {
            // Every engine warning is forwarded with the fixed warn id 113001 and no extension.
            MLTtsWarn warn = new MLTtsWarn.Builder().setWarnId(113001).setWarnMsg(warningMessage).setExtension(null).
                    build();
            dispatcher.onDispatchWarn(taskId, warn);
        }

        @Override
        public void onStart() {
            // While engineFree is false, isEventReady fails, so no further event starts until
            // onFinish or onError sets it back.
            engineFree = false;
        }

        @Override
        public void onFinish() {
            // Freeing the engine and waking the loop lets the next queued event start once audio
            // has drained.
            engineFree = true;
            notifyWorker();
        }

    };

    /**
     * 语音播报监听
     */
    public PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onSegmentStart(String taskId) {
            TtsLogger.debug(TAG, "AudioPlay onStart " + taskId);
            // Clearing audioDrained blocks isEventReady, so the next event waits for onSegmentEnd
            // or onAlmostDone.
            audioDrained = false;
            dispatcher.onDispatchStart(taskId);
        }

        @Override
        public void onPause(String taskId) {
            dispatcher.onDispatchPause(taskId);
        }

        @Override
        public void onResume(String taskId) {
            dispatcher.onDispatchResume(taskId);
        }

        @Override
        public void onSegmentEnd(String taskId, boolean isStop) {
            TtsLogger.debug(TAG, "AudioPlay onStop " + taskId);
            // Marks playback drained and wakes the loop, which can then start the next queued
            // event.
            audioDrained = true;
            dispatcher.onDispatchStop(taskId, isStop);
            notifyWorker();
        }

        @Override
        public void onError(String taskId, String errorMsg) {
            // Player errors are looked up under the fixed code 200. If playerErrorCodes lacks that
            // code, the error goes out as 11399 "Unknown Error", with no extension set.
            int errorCode = 200;
            TtsLogger.debug(TAG, "Receive player error taskId[" + taskId + "] errorCode[" + errorCode + "]"
                    + " errorMsg[" + errorMsg + "]");
            int errorId = playerErrorCodes.containsKey(errorCode) ? playerErrorCodes.get(errorCode) : 11399;
            String errorMessage = playerErrorCodes.containsKey(errorCode) ? errorMsg : "Unknown Error";
            MLTtsError error = new MLTtsError.Builder().setErrorId(errorId).setErrorMsg(errorMessage).build();
            dispatcher.onDispatchError(taskId, error);
        }

        @Override
        public void onAlmostDone() {
            // Lets the loop start the next event without waiting for onSegmentEnd.
            audioDrained = true;
            notifyWorker();
        }

        @Override
        public void onRangeReached(String taskId, int startIdx, int endIdx) {
            TtsLogger.debug(TAG, "onRangeStart taskId[" + taskId + "] start[" + startIdx + ", " + endIdx + "]");
            dispatcher.onDispatchRangeStart(taskId, startIdx, endIdx);
        }
    };

    /**
     * Receives the outward notifications (start, pause, resume, stop, range, errors and warnings),
     * each keyed by task id.
     */
    public interface DispatchListener {
        void onDispatchStart(String taskId);

        void onDispatchPause(String taskId);

        void onDispatchResume(String taskId);

        void onDispatchStop(String taskId, boolean isStop);

        void onDispatchError(String taskId, MLTtsError error);

        void onDispatchWarn(String taskId, MLTtsWarn warn);

        void onDispatchRangeStart(String taskId, int start, int end);
    }

    /**
     * 构造播音引擎
     *
     * @param dispatchListener 结果分发器
     * @param mlTtsConfig      TTS引擎配置
     */
    public SpeechSynthesisController(DispatchListener dispatchListener, MLTtsConfig mlTtsConfig) {
        lock = new ReentrantLock();
        condition = lock.newCondition();
        dispatcher = dispatchListener;
        /**
         * 组装传入的配置和默认配置
         */
        config = new MLTtsConfig().setVolume(1.0f).setSpeed(1.0f).setLanguage("zh-Hans").setPerson("Female-zh");
        config.attach(mlTtsConfig);
        engine = new OnlineSynthesisEngine();
        // create player
        PlayerSettings settings = new PlayerSettings();
        settings.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        settings.sampleRateInHz = 16000;
        settings.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        // Streaming mode lets writeData feed chunks to the AudioTrack as they arrive, at 16 kHz
        // mono 16-bit PCM.
        settings.playMode = AudioTrack.MODE_STREAM;
        settings.streamType = AudioManager.STREAM_MUSIC;
        audioOutput = new AudioPlayer(settings);

        eventManager = new TaskQueue();
    }

    /**
     * Resets the state flags before the engine takes its first task.
     */
    public void initialize() {
        // started is left unchanged here; the first notifyWorker sets it.
        shutdown = false;
        decoderWorking = false;
        audioDrained = true;
        engineFree = true;
    }

    /**
     * 向事件处理线程发送指定类型的消息。
     *
     * @param what 消息类型
     */
    public final void postMessage(int what) {
        // handler is used without a null check, so it must be assigned before this is called.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    private AudioChunk.Builder buildAudioChunk(String taskId, int format, byte[] data) {
        AudioChunk.Builder bd = new AudioChunk.Builder();
        bd.taskId = taskId;
        // setData returns the builder used from here on. encoding holds the format, and 9 sends
        // the chunk through an AudioDecoder in processSegment.
        AudioChunk.Builder withData = bd.setData(data);
        withData.encoding = format;
        return withData;
    }

    /**
     * 存储所有来自合成引擎合成后的音频片段。
     *
     * @param audioChunk 来自合成引擎合成后的音频片段
     */
    public void addSegment(AudioChunk audioChunk) {
        // A task enters taskHistory when CommandHandler queues its event. clearData empties
        // taskHistory, so audio arriving afterwards for old tasks is ignored here.
        String taskId = audioChunk.taskId;
        if (!isTaskAlive(taskId)) {
            TtsLogger.debug(TAG, "addSegment Task " + taskId + " has been clear, no need add audio");
            return;
        }

        boolean isSuccess = segmentQueue.offer(audioChunk);
        TtsLogger.debug(TAG, "queueOfAudioSegment size: " + segmentQueue.size() + ", isSuccess = " + isSuccess);

        // 通知工作线程有音频数据到达
        notifyWorker();
    }

    /**
     * 唤醒等待中的控制线程，使其开始处理工作队列中的任务。
     */
    public void notifyWorker() {
        // Sets started so the control loop keeps running and posts a process message to the
        // controller thread. It then signals the condition, in case the loop is parked in await;
        // the signal is skipped while waiting is true.
        started = true;
        sendProcessMessage();
        if (waiting) {
            return;
        }

        TtsLogger.debug(TAG, "notifyStartThread");
        lock.lock();
        try {
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取工作队列中是否还有音频片段等待处理。
     *
     * @return 如果有未处理的音频片段，则返回true，否则返回false
     */
    final boolean hasSegments() {
        return !segmentQueue.isEmpty();
    }

    /**
     * Null or empty text counts as not UTF-8. Otherwise the string is encoded to UTF-8 and decoded
     * back, and the check passes only if that round trip returns an equal string.
     */
    public static boolean isUtf8Text(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        try {
            if (str.equals(new String(str.getBytes("UTF-8"), "UTF-8"))) {
                return true;
            }
        } catch (UnsupportedEncodingException ex) {
            TtsLogger.warn(TAG, "Text not UTF-8");
        }

        TtsLogger.warn(TAG, "Text not UTF-8");
        return false;
    }

    /**
     * 重置服务的各项资源。
     */
    public final void clearData() {
        // Setting started to false stops the control loop and processEvent. Clearing taskHistory
        // makes addSegment and processSegment drop any chunk of the old tasks that still arrives,
        // and a running decoder is stopped as well.
        started = false;
        int clearedEvents = eventManager.clearAndCount();
        TtsLogger.info(TAG, "Data clear eventManager[" + clearedEvents + "] taskHistory[" + taskHistory.size() + "]");

        segmentQueue.clear();
        taskHistory.clear();

        if (decoder != null) {
            decoder.stop();
        }
    }

    /**
     * 检查当前引擎是否已经关闭。
     *
     * @param taskId 语音合成任务ID
     * @return 如果引擎未关闭，则返回true，否则返回false
     */
    public final boolean checkEngineAlive(String taskId) {
        // When shut down, error 11304 is already dispatched for the task before false is returned,
        // so the caller need not report it again.
        if (shutdown) {
            MLTtsError error = new MLTtsError.Builder().setErrorId(11304).
                    setErrorMsg("The engine has been shutdown.").build();
            dispatcher.onDispatchError(taskId, error);
            return false;
        }

        return true;
    }

    /**
     * 检查指定的语音合成任务ID是否存活。
     *
     * @param taskId 语音合成任务ID
     * @return 如果任务存活，则返回true，否则返回false
     */
    final boolean isTaskAlive(String taskId) {
        return taskHistory.containsKey(taskId);
    }

    /**
     * Posts message 2 to the controller thread's handler unless one is already pending, so
     * repeated wakeups collapse into one run of the loop. awaitHandler blocks until the thread has
     * built its handler, and it returns null after shutdown, in which case nothing is posted.
     */
    private void sendProcessMessage() {
        ControllerThread thread = controllerThread;
        if (thread == null) {
            return;
        }
        ControllerHandler handler = thread.awaitHandler();
        if (handler == null) {
            return;
        }
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 播放已结束、引擎空闲且有待合成事件时返回true。
     */
    private boolean isEventReady() {
        TtsLogger.debug(TAG, "isAudioDrain=" + audioDrained + " ; hasNextEvent["
                + eventManager.queue.size() + "]; isEngineFree=" + engineFree);
        return audioDrained && engineFree && !eventManager.queue.isEmpty();
    }

    /**
     * 工作线程
     * <p>
     * 运行控制各个服务（如合成引擎、播音器等）输出音频内容的消息循环。
     */
    public final class ControllerThread implements Runnable {
        /**
         * awaitHandler waits on this latch until run has created the handler.
         */
        private final CountDownLatch latch = new CountDownLatch(1);

        private ControllerHandler handler;

        public ControllerHandler awaitHandler() {
            try {
                latch.await();
            } catch (InterruptedException ie) {
                TtsLogger.info(TAG, "ie:" + ie.getMessage());
            }

            if (shutdown) {
                return null;
            }

            return handler;
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is built, so that the handler binds to
            // this thread's looper.
            Looper.prepare();
            handler = new ControllerHandler();
            latch.countDown();

            Looper.loop();
        }
    }

    final class ControllerHandler extends Handler {
        private ControllerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            TtsLogger.info(TAG, "ControllerHandler handleMessage: " + msg.what);
            // Message 2 runs the control loop. Each pass takes the lock, waits until there is an
            // event to start or a segment to handle, then does one step. Starting an event takes
            // priority over segments. A segment is handled only when no decode is running;
            // otherwise the loop ends, and DecoderCallback.onDone later posts another run through
            // notifyWorker.
            switch (msg.what) {
                case 2:
                    while (started && !shutdown) {
                        lock.lock();
                        try {
                            while (!isEventReady() && !hasSegments() && !shutdown) {
                                TtsLogger.debug(TAG, "ControllerHandler: TtsConstants.MSG_PROCESS_TTS_EVENT waiting");
                                try {
                                    waiting = false;
                                    condition.await();
                                    waiting = true;
                                } catch (InterruptedException e) {
                                    TtsLogger.debug(TAG, "ControllerHandler: await failed " + e.getMessage());
                                }
                            }

                            // If started was cleared while waiting, the loop ends without doing
                            // any work.
                            if (!started) {
                                break;
                            }

                            if (isEventReady()) {
                                processEvent();
                            } else if (!hasSegments()) {
                                TtsLogger.error(TAG, "It should never go here!!");
                            } else if (!decoderWorking) {
                                processSegment();
                            } else {
                                // 解码器仍在工作，结束本轮处理
                                break;
                            }
                        } finally {
                            lock.unlock();
                        }
                    }

                    if (shutdown) {
                        // Quitting the looper makes Looper.loop return, which ends
                        // ControllerThread.run.
                        Looper.myLooper().quit();
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 处理当前需要合成的任务
     */
    void processEvent() {
        // Takes one event from the queue and starts the engine on its text. The language comes
        // from config, not from the event.
        if (!started) {
            return;
        }

        SynthesisEvent event = null;
        if (!eventManager.queue.isEmpty()) {
            event = eventManager.queue.poll();
        }
        if (event != null) {
            /**
             * 新建引擎请求任务
             */
            SynthesisRequest.RequestParams params = new SynthesisRequest.RequestParams();
            params.text = event.text;
            params.language = config.getLanguage();
            SynthesisRequest request = new SynthesisRequest(event.taskId, params.text, params.language, (byte) 0);
            engine.start(request);
        }
    }

    /**
     * 处理待播放的音频片段
     */
    void processSegment() {
        // Handles one chunk per call. Start, end and range markers go to the player first as
        // segment events 0, 1 and 2, with the range offset and length read back from pitch and
        // volume. The chunk's data is then written, through a new AudioDecoder when the encoding
        // is 9 and directly otherwise.
        if (!hasSegments()) {
            return;
        }

        TtsLogger.debug(TAG, "isAudioDrain=" + audioDrained + "; isEngineFree=" + engineFree);

        AudioChunk audioChunk = segmentQueue.poll();
        if (audioChunk == null) {
            return;
        }

        String taskId = audioChunk.taskId;
        if (!isTaskAlive(taskId)) {
            TtsLogger.info(TAG, "processSegment Task " + taskId + " has been clear!");
            return;
        }

        if (audioChunk.isEnd) {
            audioOutput.onSegmentEvent(1, audioChunk.taskId, null);
        } else if (audioChunk.isStart) {
            audioOutput.onSegmentEvent(0, audioChunk.taskId, null);
        } else if (audioChunk.isTail) {
            Bundle bundle = new Bundle();
            bundle.putInt("rangeStart", audioChunk.pitch);
            bundle.putInt("rangeLen", audioChunk.volume);
            audioOutput.onSegmentEvent(2, audioChunk.taskId, bundle);
        }

        // The chunk has already been polled, so returning here drops its data rather than
        // requeuing it.
        if (!isTaskAlive(taskId) || !started || decoderWorking) {
            TtsLogger.info(TAG, "ProcessSegment Task " + taskId + " has been clear!, don't write data ;"
                    + " isDecoderWorking=[" + decoderWorking + "]");
            return;
        }

        // Set before the decoder starts, so the control loop will not hand over another chunk
        // until DecoderCallback.onDone clears the flag.
        decoderWorking = true;

        if (audioChunk.encoding == 9) {
            long timeStart = System.currentTimeMillis();
            decoder = new AudioDecoder();
            decoder.setChunk(audioChunk);
            decoder.setListener(new DecoderCallback(this, timeStart));
            decoder.start();
        } else { // directly play
            audioOutput.writeData(audioChunk);
            // A direct write finishes at once, so the flag is cleared and the loop is woken for
            // the next chunk.
            decoderWorking = false;
            notifyWorker();
        }
    }
}

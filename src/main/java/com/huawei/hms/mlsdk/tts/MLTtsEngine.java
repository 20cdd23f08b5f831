package com.huawei.hms.mlsdk.tts;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.hms.mlsdk.tts.controller.SpeechSynthesisController;
import com.huawei.hms.mlsdk.tts.controller.CommandHandler;
import com.huawei.hms.mlsdk.tts.controller.SynthesisEvent;
import com.huawei.hms.mlsdk.tts.speech.SpeechConfig;
import com.huawei.hms.mlsdk.tts.speech.SynthesisEngine;
import com.huawei.hms.mlsdk.tts.utils.IdGenerator;
import com.huawei.hms.mlsdk.tts.utils.TtsLogger;
import com.huawei.hms.mlsdk.tts.utils.thread.ExecutorHolder;

/**
 * Non-streaming text-to-speech conversion engine, which converts a single piece of text into speech.
 * <p>You should call the{@link #shutdown()} method to destroy the instance when it is no longer used.
 * <pre class="prettyprint"><code>
 * MLTtsEngine engine = new MLTtsEngine(config);
 * </code></pre>
 */
public class MLTtsEngine {

    /**
     * APPEND mode: plays a section of speech after it is synthesized.
     *
     */
    public static final int QUEUE_APPEND = 0;

    /**
     * FLUSH mode: clears all cache queues, and then plays this speech immediately.
     *
     */
    public static final int QUEUE_FLUSH = 1;

    private static final String TAG = "MLTtsEngine";

    private final SpeechSynthesisController synthesisController;

    /**
     * Application callback
     */
    private MLTtsCallback mOnProgressListener;

    /**
     * Application callback,Handling events in distribution.
     */
    private SpeechSynthesisController.DispatchListener callback = new SpeechSynthesisController.DispatchListener() {

        /**
         * forward error to the application callback
         */
        @Override
        public void onDispatchError(String taskId, MLTtsError mlTTSError) {
            // Every dispatch method drops the event silently when no callback is set or taskId is
            // null. Events raised before setTtsCallback() are lost.
            if (mOnProgressListener != null && taskId != null) {
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchError[" + mlTTSError.getErrorId() + "] ;");
                mOnProgressListener.onError(taskId, mlTTSError);
            }
        }

        /**
         * forward start to the application callback
         */
        @Override
        public void onDispatchStart(String taskId) {
            if (mOnProgressListener != null && taskId != null) {
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchStart;");
                mOnProgressListener.onEvent(taskId, MLTtsConstants.EVENT_PLAY_START, null);
            }
        }

        /**
         * forward stop to the application callback
         */
        @Override
        public void onDispatchStop(String taskId, boolean isStopped) {
            if (mOnProgressListener != null && taskId != null) {
                // A new Bundle is built for each stop event, carrying isStopped under the
                // "interrupted" key.
                Bundle bundle = new Bundle();
                bundle.putBoolean(MLTtsConstants.EVENT_PLAY_STOP_INTERRUPTED, isStopped);
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchStop; interrupted[" + isStopped + "]");
                mOnProgressListener.onEvent(taskId, MLTtsConstants.EVENT_PLAY_STOP, bundle);
            }
        }

        /**
         * forward pause to the application callback
         */
        @Override
        public void onDispatchPause(String taskId) {
            if (mOnProgressListener != null && taskId != null) {
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchPause;");
                mOnProgressListener.onEvent(taskId, MLTtsConstants.EVENT_PLAY_PAUSE, null);
            }
        }

        /**
         * forward resume to the application callback
         */
        @Override
        public void onDispatchResume(String taskId) {
            if (mOnProgressListener != null && taskId != null) {
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchResume;");
                mOnProgressListener.onEvent(taskId, MLTtsConstants.EVENT_PLAY_RESUME, null);
            }
        }

        /**
         * forward rangeStart to the application callback
         */
        @Override
        public void onDispatchRangeStart(String taskId, int start, int end) {
            if (mOnProgressListener != null && taskId != null) {
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchRangestart[" + start + "," + end + "];");
                mOnProgressListener.onRangeStart(taskId, start, end);
            }
        }

        /**
         * forward warning to the application callback
         */
        @Override
        public void onDispatchWarn(String taskId, MLTtsWarn mlTTSWarn) {
            if (mOnProgressListener != null && taskId != null) {
                TtsLogger.info(TAG, "CALLBACK:[" + taskId + "] onDispatchWarn[" + mlTTSWarn + "];");
                mOnProgressListener.onWarn(taskId, mlTTSWarn);
            }
        }
    };

    /**
     * Constructor method, and will automatically call {@link #startup()} to start TTS engine if the construction is successful.
     *
     * @param config Engine running configuration.
     */
    public MLTtsEngine(MLTtsConfig config) {
        TtsLogger.info(TAG, "API:create instance [" + this + "]");
        // callback is a field initializer, so it already exists when handed to the controller.
        // startup() runs inside the constructor, so the engine works as soon as it is built.
        synthesisController = new SpeechSynthesisController(callback, config);
        startup();
    }

    /**
     * Set the callback interface for the current task to monitor errors and playback status during playback.
     *
     * @param listener runtime callback interface.
     */
    public void setTtsCallback(MLTtsCallback listener) {
        this.mOnProgressListener = listener;
    }

    /**
     * Update the engine running configuration, and the synthesis result of the change set can work for the next speak.
     *
     * @param config  new engine run configuration.
     *
     */
    public void updateConfig(MLTtsConfig config) {
        TtsLogger.info(TAG, "[" + this + "] API:updateConfig " + config);

        SpeechSynthesisController controller = this.synthesisController;
        // A null config is ignored and the current settings stay in place.
        if (config != null) {
            controller.config.attach(config);
            SynthesisEngine engine = controller.engine;
            // The config is built as in startup(), with codec 1, but the person is also
            // set again after speed and volume.
            SpeechConfig speechConfig = new SpeechConfig().setVoice(controller.config.getPerson()).setPitch();
            speechConfig.codec = 1;
            engine.setConfig(speechConfig.setSpeed(controller.config.getSpeed())
                    .setVolume(controller.config.getVolume())
                    .setVoice(controller.config.getPerson()));
        }

    }

    /**
     * Convert the specified text to speech.
     *
     * @param text  text to be processed.
     * @param mode   mode for processing the input text.
     *              <li>{@link #QUEUE_APPEND}: plays a section of speech after it is synthesized</li>
     *              <li>{@link #QUEUE_FLUSH}: clears all cache queues and then immediately plays this speech.</li>
     * @return taskId  speech ID.
     *
     */
    public String speak(String text, int mode) {
        TtsLogger.info(TAG, "[" + this + "] API:speak text[" + (text == null ? 0 : text.length()) + "] | queueMode[" + mode + "]");

        SpeechSynthesisController controller = this.synthesisController;
        // The id is the millisecond timestamp followed by IdGenerator's suffix. The timestamp
        // alone would repeat for two speak() calls within the same millisecond.
        String taskId = String.valueOf(System.currentTimeMillis()) + IdGenerator.nextSuffix();
        // The id is returned even when this check fails or an error is dispatched below. In those
        // cases no task is queued under it.
        if (controller.checkEngineAlive(taskId)) {
            // Bad text and an unsupported mode both report error 11301, told apart only by the
            // message.
            if (!SpeechSynthesisController.isUtf8Text(text)) {
                MLTtsError error = new MLTtsError.Builder().setErrorId(11301).setErrorMsg("Input text error.").build();
                controller.dispatcher.onDispatchError(taskId, error);
            } else if (mode != QUEUE_APPEND && mode != QUEUE_FLUSH) {
                MLTtsError error = new MLTtsError.Builder().setErrorId(11301).setErrorMsg("Not support mode").build();
                controller.dispatcher.onDispatchError(taskId, error);
            } else {
                // Command 7 is the same one stop() sends.
                if (mode == QUEUE_FLUSH) {
                    // stop and clear the pending tasks first
                    controller.postMessage(7);
                }
                SynthesisEvent.SynthesisEventBuilder builder = new SynthesisEvent.SynthesisEventBuilder();
                builder.taskId = taskId;
                builder.text = text;
                // The language is read when speak() is called, so updateConfig() only affects
                // later calls.
                builder.language = controller.config.getLanguage();
                SynthesisEvent event = new SynthesisEvent(builder.taskId, builder.language, builder.text);
                Message message = Message.obtain();
                // Message code 4 carries the SynthesisEvent in obj for the command handler.
                message.what = 4;
                message.obj = event;
                controller.handler.sendMessage(message);
            }
        }

        TtsLogger.info(TAG, "[" + this + "] API:speak return ID [" + taskId + "]");

        return taskId;

    }

    /**
     * Temporarily pause the speech synthesis engine, which can be called by the {@link #resume()} method to continue the playback from the breakpoint.
     */
    public void pause() {
        TtsLogger.info(TAG, "[" + this + "] API:pause");

        SpeechSynthesisController controller = this.synthesisController;
        // The string "null" is passed as the task id because no task is involved. It is a non-null
        // string, so it passes the listener's taskId != null check.
        if (controller.checkEngineAlive("null")) {
            controller.postMessage(5);
        }

    }

    /**
     * Resume speech synthesis, which will resume playback from the breakpoint after {@link #pause()} method call.
     */
    public void resume() {
        TtsLogger.info(TAG, "[" + this + "] API:resume");

        SpeechSynthesisController controller = this.synthesisController;
        if (controller.checkEngineAlive("null")) {
            controller.postMessage(6);
        }
    }

    /**
     * Stop the current speech synthesis.
     */
    public void stop() {
        TtsLogger.info(TAG, "[" + this + "] API:stop");

        SpeechSynthesisController controller = this.synthesisController;
        if (controller.checkEngineAlive("null")) {
            controller.postMessage(7);
        }

    }

    /**
     * Destroy the TTS engine instance, and the method should be called when the engine is no longer used.
     * You must re-instantiate {@link MLTtsEngine} if you want to use it again.
     */
    public void shutdown() {
        TtsLogger.info(TAG, "[" + this + "] API:shutdown");

        SpeechSynthesisController controller = this.synthesisController;
        if (controller.checkEngineAlive("null")) {
            controller.shutdown = true;
            controller.started = false;
            // wake up the worker so that it can exit
            controller.lock.lock();
            try {
                // Condition.signal must be called while holding the lock it belongs to. The flags
                // above are set first, so a woken worker already sees shutdown true and started
                // false.
                controller.condition.signal();
            } finally {
                controller.lock.unlock();
            }
            controller.controllerThread = null;
            controller.clearData();
            controller.engine.cancel();
            controller.audioOutput.release();
            controller.workerThread.quit();
            // shutdownNow stops the shared executor that runs the worker, so this engine's worker
            // is interrupted if it is still running. A new MLTtsEngine must be constructed to
            // speak again.
            ExecutorHolder.INSTANCE.executor.shutdownNow();
        }
    }

    /**
     * Initialize the TTS engine and start the interface task scheduler.
     */
    private void startup() {
        SpeechSynthesisController controller = this.synthesisController;
        // Both listeners are attached before the audio player starts and before the worker runs,
        // so no early synthesis or player event goes unheard.
        controller.engine.setListener(controller.engineListener);
        controller.audioOutput.setCallback(controller.playerListener);
        controller.audioOutput.start();
        SynthesisEngine engine = controller.engine;
        SpeechConfig speechConfig = new SpeechConfig().setVoice(controller.config.getPerson()).setPitch();
        speechConfig.codec = 1;
        engine.setConfig(speechConfig.setSpeed(controller.config.getSpeed())
                .setVolume(controller.config.getVolume()));

        // map internal error codes to the public error ids
        controller.engineErrorCodes.put(7001, 11306);
        // Several internal codes share one public id: 7003, 7006, 100, 101 and 102 all become
        // 11304. The public id therefore cannot be mapped back to one internal code.
        controller.engineErrorCodes.put(7002, 11301);
        controller.engineErrorCodes.put(7003, 11304);
        controller.engineErrorCodes.put(7005, 11303);
        controller.engineErrorCodes.put(7006, 11304);
        controller.engineErrorCodes.put(100, 11304);
        controller.engineErrorCodes.put(101, 11304);
        controller.engineErrorCodes.put(102, 11304);
        controller.engineErrorCodes.put(103, 11398);
        controller.engineErrorCodes.put(104, 11302);
        controller.engineErrorCodes.put(105, 11302);
        controller.engineErrorCodes.put(198, 11398);
        controller.engineErrorCodes.put(199, 11399);
        // Player errors use their own table; 200, 201 and 202 all map to 11305.
        controller.playerErrorCodes.put(299, 11399);
        controller.playerErrorCodes.put(202, 11305);
        controller.playerErrorCodes.put(200, 11305);
        controller.playerErrorCodes.put(201, 11305);

        // The error tables are filled before the worker is submitted, so the worker can translate
        // codes from its first task.
        controller.controllerThread = controller.new ControllerThread();
        ExecutorHolder.INSTANCE.execute(controller.controllerThread);
        controller.initialize();
        controller.workerThread = new HandlerThread("ControllerThread");
        controller.workerThread.start();
        // getLooper() needs the HandlerThread to have been started, which is why start() comes
        // first. The CommandHandler is created last, and speak() and postMessage() post through it.
        controller.handler = new CommandHandler(controller, controller.workerThread.getLooper());
    }

}

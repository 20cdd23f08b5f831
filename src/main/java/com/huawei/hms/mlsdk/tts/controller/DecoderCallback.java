/*
 * Handles the decoder's output for one audio chunk. Decoded chunks go straight to the controller's
 * player. Completion clears the controller's decoderWorking flag and wakes its worker. Failures go
 * to the dispatcher as an MLTtsError. processSegment creates a new instance for each encoded
 * chunk, and it carries that chunk's start time so the log shows how long decoding took.
 */
package com.huawei.hms.mlsdk.tts.controller;

import com.huawei.hms.mlsdk.tts.MLTtsError;
import com.huawei.hms.mlsdk.tts.audio.AudioChunk;
import com.huawei.hms.mlsdk.tts.audio.Decoder;
import com.huawei.hms.mlsdk.tts.utils.TtsLogger;

final class DecoderCallback implements Decoder.DecoderListener {
    private static final String TAG = "SpeechSynthesisController";

    final SpeechSynthesisController controller;
    final long startTime;

    DecoderCallback(SpeechSynthesisController controller, long start) {
        this.controller = controller;
        this.startTime = start;
    }

    @Override
    public void onChunk(AudioChunk audioChunk) {
        controller.audioOutput.writeData(audioChunk);
    }

    @Override
    public void onDone() {
        // Cleared before notifyWorker, so the woken control loop sees the decoder as free and can
        // hand it the next segment.
        controller.decoderWorking = false;
        long end = System.currentTimeMillis();
        TtsLogger.info(TAG, "Decoder completed; time=["
                + (end - startTime) + "]");
        controller.notifyWorker();
    }

    @Override
    public void onError(String taskId, String msg) {
        int errorCode = 203;
        TtsLogger.error(TAG, "Receive player error taskId[" + taskId + "] errorCode[" + errorCode + "]"
                + " errorMsg[" + msg + "]");
        // The extension is "0" followed by the code, which gives "0203" for the fixed code 203.
        MLTtsError error = new MLTtsError.Builder().setErrorId(11305).setErrorMsg(msg).setExtension("0" + errorCode)
                .build();
        controller.dispatcher.onDispatchError(taskId, error);
    }
}

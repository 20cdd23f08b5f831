package com.huawei.hms.mlsdk.tts.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hms.mlsdk.tts.utils.TtsLogger;

/**
 * Runs player and queue commands on the given Looper: 4 enqueues an event, 5 pauses, 6 resumes and
 * 7 stops and clears everything.
 */
public final class CommandHandler extends Handler {
    private static final String TAG = "SpeechSynthesisController";

    final SpeechSynthesisController controller;

    public CommandHandler(SpeechSynthesisController engineController, Looper looper) {
        super(looper);
        controller = engineController;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                // Messages with any other payload are ignored.
                if (msg.obj instanceof SynthesisEvent) {
                    SynthesisEvent ev = (SynthesisEvent) msg.obj;
                    controller.eventManager.queue.add(ev);
                    TtsLogger.debug(TAG, "eventManager size[" + controller.eventManager.queue.size() + "]");
                    controller.taskHistory.put(ev.taskId, ev.text.length());
                    // The worker is woken after the event is queued, then the player is resumed.
                    controller.notifyWorker();
                    controller.audioOutput.resume();
                }
                break;

            case 5:
                controller.audioOutput.pause();
                break;

            case 6:
                controller.notifyWorker();
                controller.audioOutput.resume();
                break;

            case 7:
                // The queued events are cleared before the engine is stopped, so the finish that
                // stop reports cannot start one of them. The player is flushed last, so no queued
                // or buffered audio survives.
                controller.clearData();
                controller.engine.stop();
                controller.audioOutput.flush();
                break;

            default:
                break;
        }
    }
}

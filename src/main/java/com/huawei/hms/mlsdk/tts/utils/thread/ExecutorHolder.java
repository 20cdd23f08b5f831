package com.huawei.hms.mlsdk.tts.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads shared by every TTS engine. MLTtsEngine.shutdown() shuts the executor down, so the
 * next task starts a new one.
 */
public enum ExecutorHolder {
    INSTANCE;

    public volatile ExecutorService executor = Executors.newCachedThreadPool();

    public synchronized void execute(Runnable task) {
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(task);
    }
}

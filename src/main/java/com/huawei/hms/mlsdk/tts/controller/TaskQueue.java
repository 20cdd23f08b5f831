/*
 * Holds pending synthesis events in a linked blocking queue, which can be emptied at once while
 * reporting how many were dropped.
 */
package com.huawei.hms.mlsdk.tts.controller;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class TaskQueue {

    volatile Queue<SynthesisEvent> queue = new LinkedBlockingQueue<SynthesisEvent>();

    public final int clearAndCount() {
        // The size is read before clearing, because afterwards it would always be zero.
        int size = queue.size();
        queue.clear();
        return size;
    }
}

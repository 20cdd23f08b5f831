package com.huawei.hms.mlsdk.tts.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Suffixes that keep task ids made in the same millisecond apart.
 */
public final class IdGenerator {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private IdGenerator() {
    }

    public static String nextSuffix() {
        return String.format("%04d", COUNTER.getAndIncrement() % 10000);
    }
}

/*
 * Routes every library log line through android.util.Log under the one tag MLTts. The caller's own
 * tag is put in front of the message, so a single filter catches all output.
 */
package com.huawei.hms.mlsdk.tts.utils;

import android.util.Log;

/**
 * The TTS library's log, under the tag "MLTts".
 */
public final class TtsLogger {
    private static final String TAG = "MLTts";

    private TtsLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}

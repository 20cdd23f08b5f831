package com.huawei.hms.mlsdk.tts.audio;

import android.os.Bundle;

/**
 * A queued range event: task, extras and playback sample position.
 */
public final class SegmentMarker {
    Bundle extras;
    int position;
    int type;
    String taskId;
}

package com.huawei.hms.mlsdk.tts;

import android.os.Bundle;

/**
 * TTS engine callback interface.
 */
public interface MLTtsCallback {
    /**
     * Invoked when an error occurs during TTS conversion.
     * <p>Use {@link MLTtsError#getErrorId()} to obtain the error code and
     * use {@link MLTtsError#getErrorMsg()} to obtain the error information. </p>
     *
     * @param taskId  ID of the current task.
     * @param error   error information {@link MLTtsError}
     */
    void onError(String taskId, MLTtsError error);

    /**
     * Invoked when a warning is generated during TTS conversion.
     * <p>Use {@link MLTtsWarn#getWarnId()} to obtain the warning code and
     * use {@link MLTtsWarn#getWarnMsg()} to obtain the warning information. </p>
     *
     * @param warn   warning information {@link MLTtsWarn}
     * @param taskId   ID of the current task.
     */
    void onWarn(String taskId, MLTtsWarn warn);

    /**
     * Called back when the text range is read.
     *
     * @param start  start location of the text range
     * @param end    end position of the text range
     * @param taskId ID of the current task.
     */
    void onRangeStart(String taskId, int start, int end);

    /**
     * Called back during audio playback. The events of the playback progress include: playback start, playback resume,
     * playback pause, and playback completion or stop.
     * <p>The <b>eventID</b> parameter can be set as follows:</p>
     * <li>{@link MLTtsConstants#EVENT_PLAY_START}: start playback</li>
     * <li>{@link MLTtsConstants#EVENT_PLAY_RESUME}: playback resumed</li>
     * <li>{@link MLTtsConstants#EVENT_PLAY_PAUSE}: playback paused</li>
     * <li>{@link MLTtsConstants#EVENT_PLAY_STOP}: playback finished or stopped</li>
     * For {@link MLTtsConstants#EVENT_PLAY_STOP}, the <b>bundle</b> object contains the boolean
     * {@link MLTtsConstants#EVENT_PLAY_STOP_INTERRUPTED}, which tells whether the playback was interrupted.
     *
     * @param bundle  additional information transmitted by the TTS engine, or null.
     * @param taskId   ID of the current task.
     * @param eventID Playback progress event.
     */
    void onEvent(String taskId, int eventID, Bundle bundle);
}

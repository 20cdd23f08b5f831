package com.huawei.hms.mlsdk.tts.audio;

/**
 * Receives playback progress from AudioPlayer. onSegmentEnd gets flushed true from flush() and
 * false when a segment's marker is reached.
 */
public interface PlaybackListener {
    /**
     * Callback for start.
     *
     * @param id the id
     */
    void onSegmentStart(String id);

    /**
     * Callback for error.
     *
     * @param id    the id
     * @param error the error
     */
    void onError(String id, String error);

    /**
     * Callback for end.
     *
     * @param id       the id
     * @param flushed false is playing, true is flush.
     */
    void onSegmentEnd(String id, boolean flushed);

    /**
     * Callback for range.
     *
     * @param id    the id
     * @param start the range start
     * @param end   the range end
     */
    void onRangeReached(String id, int start, int end);

    /**
     * Callback for pause.
     *
     * @param id the id
     */
    void onPause(String id);

    /**
     * Callback for resume.
     *
     * @param id the id
     */
    void onResume(String id);

    /**
     * Callback when playback of the last segment is almost done, or on flush.
     */
    void onAlmostDone();
}

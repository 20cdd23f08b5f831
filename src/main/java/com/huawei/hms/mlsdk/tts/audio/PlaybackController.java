package com.huawei.hms.mlsdk.tts.audio;

import android.os.Bundle;

/**
 * Controls a player fed with audio chunks. Event codes for onSegmentEvent are interpreted by the
 * implementation; AudioPlayer uses 0, 1 and 2.
 */
public interface PlaybackController {
    /**
     * Set a PlaybackListener.
     *
     * @param listener the listener
     */
    void setCallback(final PlaybackListener listener);

    /**
     * Start audio player.
     */
    void start();

    /**
     * Stop and release the audio player.
     */
    void release();

    /**
     * Add audio data to audio player.
     *
     * @param chunk audio data.
     */
    void writeData(final AudioChunk chunk);

    /**
     * Pause the player.
     */
    void pause();

    /**
     * Resume the player.
     */
    void resume();

    /**
     * Flush the player.
     */
    void flush();

    /**
     * Handle segment events.
     *
     * @param what event type
     * @param id   the id
     * @param ext  Bundle
     */
    void onSegmentEvent(int what, String id, Bundle ext);
}

package com.huawei.hms.mlsdk.tts.audio;

/**
 * Interface of audio decoder.
 */
public interface Decoder {
    /**
     * Set a DecoderListener.
     *
     * @param listener input parameter of DecoderListener type
     */
    void setListener(DecoderListener listener);

    /**
     * Set a AudioChunk.
     *
     * @param chunk input parameter of AudioChunk type
     */
    void setChunk(final AudioChunk chunk);

    /**
     * Start decoding.
     */
    void start();

    /**
     * Stop delivering decoded data.
     */
    void stop();

    /**
     * DecoderListener.
     */
    interface DecoderListener {
        /**
         * Callback for onChunk
         *
         * @param chunk the chunk
         */
        void onChunk(final AudioChunk chunk);

        /**
         * Callback for onDone
         */
        void onDone();

        /**
         * Callback for onError
         *
         * @param taskId the task id
         * @param error  the error
         */
        void onError(final String taskId, final String error);
    }
}

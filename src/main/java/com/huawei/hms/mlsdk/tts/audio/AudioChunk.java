package com.huawei.hms.mlsdk.tts.audio;

/**
 * Holds one piece of synthesized audio and its flags. Audio bytes are copied on the way in and on
 * the way out.
 */
public final class AudioChunk {
    /**
     * Encoding.
     */
    public int encoding;

    /**
     * Task id.
     */
    public String taskId;

    /**
     * Volume.
     */
    public int volume;

    /**
     * Pitch.
     */
    public int pitch;

    /**
     * Audio bytes.
     */
    private byte[] data;

    /**
     * Start flag.
     */
    public boolean isStart;

    /**
     * End flag.
     */
    public boolean isEnd;

    /**
     * Tail flag.
     */
    public boolean isTail;

    /**
     * Stores the array without copying. Only Builder.build calls this, passing the builder's own
     * copy.
     */
    private AudioChunk(String taskId,
                       byte[] data,
                       int encoding,
                       boolean isStart,
                       boolean isEnd,
                       boolean isTail,
                       int volume,
                       int pitch) {
        this.taskId = taskId;
        this.data = data;
        this.encoding = encoding;
        this.isStart = isStart;
        this.isEnd = isEnd;
        this.isTail = isTail;
        this.pitch = pitch;
        this.volume = volume;
    }

    /**
     * Returns a copy of the audio bytes.
     *
     * @return the audio bytes
     */
    public byte[] getData() {
        // Each call returns a fresh copy, so callers cannot change the chunk. A chunk built
        // without setData throws NullPointerException here.
        return data.clone();
    }

    /**
     * Builder
     */
    public static final class Builder {

        /**
         * Encoding.
         */
        public int encoding;

        /**
         * Task id.
         */
        public String taskId;

        /**
         * Volume.
         */
        public int volume;

        /**
         * Pitch.
         */
        public int pitch;

        /**
         * Audio bytes.
         */
        private byte[] data;

        /**
         * Start flag.
         */
        public boolean isStart;

        /**
         * End flag.
         */
        public boolean isEnd;

        /**
         * Tail flag.
         */
        public boolean isTail;

        /**
         * Data.
         *
         * @param bytes bytes
         * @return this
         */
        public Builder setData(final byte[] bytes) {
            // Copies the bytes, so later changes to the caller's array do not reach the chunk.
            this.data = bytes.clone();
            return this;
        }

        /**
         * Build chunk
         *
         * @return a chunk
         */
        public AudioChunk build() {
            return new AudioChunk(taskId, data, encoding, isStart, isEnd,
                isTail, volume, pitch);
        }
    }
}

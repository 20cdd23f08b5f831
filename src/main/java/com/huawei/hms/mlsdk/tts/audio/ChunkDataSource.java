/*
 * Serves a chunk's byte array to MediaExtractor as a random-access MediaDataSource, answering
 * reads at any offset and reporting the array length as the size. Each read and size call copies
 * the whole array through getData.
 */
package com.huawei.hms.mlsdk.tts.audio;

import android.media.MediaDataSource;

import com.huawei.hms.mlsdk.tts.utils.TtsLogger;

import java.io.IOException;

public final class ChunkDataSource extends MediaDataSource {
    private AudioChunk chunk;

    public ChunkDataSource(AudioChunk chunk) {
        this.chunk = chunk;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // -1 is MediaDataSource's end-of-data signal.
        if (position >= chunk.getData().length) {
            return -1;
        }
        int end = (int) position + size;
        // Reads past the end are trimmed: 100 bytes, position 90, size 20 give end 110 and size
        // 10.
        if (end > chunk.getData().length) {
            size -= (end - chunk.getData().length);
        }
        System.arraycopy(chunk.getData(), (int) position, buffer, offset, size);
        return size;
    }

    @Override
    public long getSize() throws IOException {
        TtsLogger.debug("MP3Segment", "getSize");
        return chunk.getData().length;
    }

    @Override
    public void close() throws IOException {
        TtsLogger.info("MP3Segment", "close");
    }
}

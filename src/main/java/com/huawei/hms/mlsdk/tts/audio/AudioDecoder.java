/*
 * Decodes one compressed audio chunk on a shared executor thread and hands the decoded PCM to a
 * listener, piece by piece. The caller sets the listener and the chunk before start(), because the
 * queued DecodeTask reads both fields. Chunks with start, end or tail flags, and empty chunks,
 * pass through unchanged. Other chunks get an extractor over their bytes, the first audio track
 * and a started codec, and then decodeLoop runs. Every failure path reports onError and onDone; on
 * the decode path onDone comes from decodeLoop's finally block, so an onError for a failed loop
 * arrives after it.
 */
package com.huawei.hms.mlsdk.tts.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.huawei.hms.mlsdk.tts.utils.TtsLogger;
import com.huawei.hms.mlsdk.tts.utils.thread.ExecutorHolder;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Decodes compressed audio held in a chunk's byte array.
 */
public final class AudioDecoder implements Decoder {

    /**
     * The chunk to decode, read by DecodeTask on the executor thread, so it has to be set before
     * start is called.
     */
    AudioChunk chunk;

    /**
     * Volatile so a stop on the caller's thread is seen by the decoding thread; nothing here
     * resets it, so once set it also suppresses output of any later start on this instance.
     */
    private volatile boolean stopped = false;

    /**
     * Receives decoded chunks, errors and the final onDone, all on the executor thread.
     */
    DecoderListener listener;

    @Override
    public final void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setChunk(AudioChunk chunk) {
        this.chunk = chunk;
    }

    @Override
    public final void start() {
        // Each call submits a separate task over the current chunk field.
        ExecutorHolder.INSTANCE.execute(new DecodeTask());
    }

    @Override
    public final void stop() {
        // Only sets the flag; the running loop notices it at its next non-empty output buffer and
        // returns, still releasing codec and extractor in its finally block.
        this.stopped = true;
    }

    /**
     * Wraps the chunk's bytes in a ChunkDataSource; an IOException from setDataSource yields null,
     * which DecodeTask reports as a setDataSource error.
     */
    MediaExtractor createExtractor() {
        MediaExtractor extractor = new MediaExtractor();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                extractor.setDataSource(new ChunkDataSource(chunk));
            } catch (IOException e) {
                return null;
            }
        }
        return extractor;
    }

    /**
     * Creates, configures and starts a decoder for the track's MIME type, with no surface, no
     * crypto and flags 0, so output comes back in byte buffers; an IOException during creation
     * yields null.
     */
    static MediaCodec createCodec(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        MediaCodec audioDecoder;
        try {
            audioDecoder = MediaCodec.createDecoderByType(mime);
            audioDecoder.configure(format, null, null, 0);
            audioDecoder.start();
        } catch (IOException e) {
            return null;
        }
        return audioDecoder;
    }

    /**
     * Runs MediaCodec's synchronous buffer-array loop: feed extractor samples into input buffers
     * until the extractor runs dry, then keep draining output until a buffer carries
     * END_OF_STREAM. Returns false on IllegalStateException, otherwise true, including an early
     * return after stop.
     */
    final boolean decodeLoop(MediaCodec audioMediaCodec, MediaExtractor extractor) {
        final String localTag = "AudioCodec";

        TtsLogger.info(localTag, "StartDecode");
        // mimeSampleEnd records that input EOS was queued, so feeding stops; codecSampleEnd
        // records output EOS and ends the loop.
        boolean mimeSampleEnd = false;
        boolean codecSampleEnd = false;
        ByteBuffer[] codecInputBuffers = audioMediaCodec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = audioMediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo codecInfo = new MediaCodec.BufferInfo();

        try {
            while (!codecSampleEnd) {
                if (!mimeSampleEnd) {
                    // Waits up to 5000 microseconds for a free input buffer; a negative index
                    // means none is free yet and the pass goes straight on to draining output.
                    int codecInputIndex = audioMediaCodec.dequeueInputBuffer(5000L);
                    if (codecInputIndex >= 0) {
                        ByteBuffer buffer = codecInputBuffers[codecInputIndex];
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        // A negative size means no samples remain; the end is signalled by queuing
                        // an empty buffer flagged END_OF_STREAM, which the codec later passes
                        // through on the output side.
                        if (sampleSize < 0) {
                            TtsLogger.debug(localTag, "Saw input EOS.");
                            mimeSampleEnd = true;
                            audioMediaCodec.queueInputBuffer(codecInputIndex, 0,
                                0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            audioMediaCodec.queueInputBuffer(codecInputIndex, 0, sampleSize,
                                extractor.getSampleTime(), 0);
                            // The extractor advances only after the current sample has been
                            // queued, so no sample is skipped.
                            extractor.advance();
                        }
                    }
                }

                // Negative indices are status codes such as try-again-later, buffers-changed or
                // format-changed; none carry data, so the pass continues.
                int codecOutputIndex = audioMediaCodec.dequeueOutputBuffer(codecInfo, 5000L);
                if (codecOutputIndex < 0) {
                    switch (codecOutputIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            // The previous array is stale after this signal, and indexing it would
                            // address the wrong buffers.
                            codecOutputBuffers = audioMediaCodec.getOutputBuffers();
                            TtsLogger.debug(localTag, "output buffers have changed.");
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            MediaFormat format = audioMediaCodec.getOutputFormat();
                            TtsLogger.debug(localTag, "output format has changed to " + format);
                            break;
                        default:
                            break;
                    }
                    continue;
                }

                // Codec config buffers hold setup data rather than audio, so they are released
                // without being delivered.
                if ((codecInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    TtsLogger.debug(localTag, "audio encoder: " + "codec config buffer");
                    audioMediaCodec.releaseOutputBuffer(codecOutputIndex, false);
                    continue;
                }

                // A buffer with size 0, such as one carrying only the EOS flag, is released
                // without producing a chunk.
                if (codecInfo.size != 0) {
                    ByteBuffer outBuf = codecOutputBuffers[codecOutputIndex];
                    ((Buffer) outBuf).position(codecInfo.offset);
                    ((Buffer) outBuf).limit(codecInfo.offset + codecInfo.size);

                    // The bytes are copied out because the codec reuses the buffer once it is
                    // released.
                    byte[] data = new byte[codecInfo.size];
                    outBuf.get(data);
                    // Returning here from inside the try still runs the finally block, so
                    // resources are released and onDone is sent, but this buffer is not delivered.
                    if (stopped) {
                        return true;
                    }
                    AudioChunk.Builder builder = new AudioChunk.Builder();
                    builder.taskId = chunk.taskId;
                    builder.setData(data);
                    // Decoded chunks carry the source task id and encoding 2; their flags stay
                    // false and volume and pitch stay 0 from the builder's defaults.
                    builder.encoding = 2;
                    listener.onChunk(builder.build());
                }

                audioMediaCodec.releaseOutputBuffer(codecOutputIndex, false);
                // Output EOS ends the loop only after its buffer has been released.
                if ((codecInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    TtsLogger.debug(localTag, "saw output EOS.");
                    codecSampleEnd = true;
                }
            }
        } catch (IllegalStateException e) {
            // Any codec call that fails mid-loop ends decoding here.
            TtsLogger.error(localTag, "startDecode gets an exception: " + e.getMessage());
            return false;
        } finally {
            // A codec in its error state throws here too, and must still be released.
            try {
                audioMediaCodec.stop();
            } catch (IllegalStateException e) {
                TtsLogger.error(localTag, "stop codec failed: " + e.getMessage());
            }
            audioMediaCodec.release();
            extractor.release();
            // onDone is sent here for both outcomes, so DecodeTask must not send it again after
            // decodeLoop.
            listener.onDone();
        }
        return true;
    }

    /**
     * Sets up the extractor, then the track, then the codec, then the loop; each failure before
     * the loop releases what exists so far and sends onError followed by onDone.
     */
    final class DecodeTask implements Runnable {

        @Override
        public final void run() {
            final String localTag = "AudioCodec";

            // These chunks have nothing to decode, so the original chunk goes to onChunk unchanged
            // and is followed by onDone.
            if (chunk.isStart || chunk.isEnd
                || chunk.isTail || chunk.getData().length == 0) {
                TtsLogger.info(localTag, "Empty audio, return;");
                listener.onChunk(chunk);
                listener.onDone();
                return;
            }

            MediaExtractor extractor = createExtractor();
            if (extractor == null) {
                listener.onError(chunk.taskId, "Audio decode error: setDataSource err.");
                listener.onDone();
                return;
            }

            MediaFormat format = null;

            // Select the first audio track; format stays null when there is none.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    break;
                }
            }

            if (format == null) {
                // The codec does not exist yet, so only the extractor needs releasing.
                extractor.release();
                listener.onError(chunk.taskId, "Audio decode error: MediaFormat err.");
                listener.onDone();
                return;
            }

            MediaCodec audioMediaCodec = createCodec(format);

            if (audioMediaCodec == null) {
                extractor.release();
                listener.onError(chunk.taskId, "Audio decode error: createDecoder err.");
                listener.onDone();
                return;
            }

            // decodeLoop has already released resources and sent onDone, so only the error is
            // reported here.
            if (!decodeLoop(audioMediaCodec, extractor)) {
                listener.onError(chunk.taskId, "Audio decode error: createDecoder err.");
            }
        }

    }
}

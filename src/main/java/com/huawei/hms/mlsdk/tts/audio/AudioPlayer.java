/*
 * Plays queued PCM chunks through one AudioTrack from a dedicated Looper thread and reports
 * segment, range and progress events to a PlaybackListener. writeData appends chunks to dataQueue
 * and signals dataCondition. The handler thread started by start() loads each chunk into
 * currentStream and writes it to the track in minBufferSize pieces, and it waits on the condition
 * while nothing is playable or playback is paused. onSegmentEvent supplies the bookkeeping: starts
 * register task ids, ends turn pendingSize into sample counts, and range events queue
 * SegmentMarkers. The track's marker and periodic callbacks then advance playingTaskId and raise
 * range and almost-done events. setCallback has to come before any call that notifies the
 * listener.
 */
package com.huawei.hms.mlsdk.tts.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.huawei.hms.mlsdk.tts.utils.TtsLogger;
import com.huawei.hms.mlsdk.tts.utils.thread.ExecutorHolder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AudioPlayer implements PlaybackController {

    /**
     * Created in the constructor with twice the minimum buffer size and released only by release.
     */
    AudioTrack audioTrack;

    /**
     * Called without null checks from segment, pause, resume, flush, error and track callbacks.
     */
    PlaybackListener callback;

    /**
     * Chunks waiting to play; writeData adds under the queue's monitor, nextFrame polls on the
     * handler thread and flush clears it.
     */
    volatile Queue<AudioChunk> dataQueue;

    /**
     * Bytes queued since the last segment end.
     */
    private int pendingSize;

    /**
     * Samples of the segments that have finished playing.
     */
    int playedSamples;

    /**
     * Samples count of last segment.
     */
    int lastSegmentSamples;

    /**
     * Samples of different tasks
     */
    volatile Map<String, Integer> taskSampleSizes;

    /**
     * Pending range markers.
     */
    volatile Queue<SegmentMarker> markers;

    /**
     * Supplies the track format, plus the sample rate and audio format used later for timing and
     * sample counts.
     */
    PlayerSettings setting;

    /**
     * Size of each read-and-write step in play(); the track's own buffer holds twice this.
     */
    int minBufferSize;

    /**
     * Null until start, and requestPlayback does nothing while it is null.
     */
    private LooperThread looperThread;

    /**
     * Cleared only by release, which lets the handler loop return; writeData, pause and start set
     * it back to true.
     */
    boolean isNeedPlaying;

    /**
     * Stream of the chunk currently being played.
     */
    volatile DataInputStream currentStream;

    /**
     * Bytes written to the track from the current stream.
     */
    int streamPosition;

    /**
     * Guards the wait-and-signal handshake: writeData, resume and release signal dataCondition,
     * and the handler thread awaits it whenever nothing is playable.
     */
    Lock lock;
    Condition dataCondition;
    /**
     * Set by pause and flush and cleared by start and resume; while it is set the handler thread
     * waits, and play skips the write for bytes already read.
     */
    boolean paused = false;
    /**
     * Volatile because it is read on the handler thread, by getHandler and by the loop that quits
     * the Looper.
     */
    volatile boolean released = false;

    /**
     * Task whose segment is playing: set by a segment start when no segment is pending, advanced
     * in onMarkerReached, and not cleared by flush.
     */
    String playingTaskId;

    /**
     * Builds the track at once; no playback thread exists until start.
     */
    public AudioPlayer(PlayerSettings ps) {
        dataQueue = new LinkedBlockingQueue<>();
        pendingSize = 0;
        playedSamples = 0;
        lastSegmentSamples = 0;
        minBufferSize = 0;
        // Insertion order matters: onMarkerReached takes the first remaining key as the next
        // playing task.
        taskSampleSizes = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
        markers = new LinkedList<SegmentMarker>();
        isNeedPlaying = true;
        currentStream = null;
        streamPosition = 0;
        lock = new ReentrantLock();
        dataCondition = lock.newCondition();
        paused = false;
        released = false;

        final String localTag = "AudioPlayer";
        TtsLogger.info(localTag, "Player init " + ps);

        this.setting = ps;
        minBufferSize = AudioTrack.getMinBufferSize(ps.sampleRateInHz,
            ps.channelConfig, ps.audioFormat);
        audioTrack = new AudioTrack(ps.streamType, ps.sampleRateInHz,
            ps.channelConfig, ps.audioFormat, minBufferSize * 2, ps.playMode);
    }

    @Override
    public void start() {
        // Starts the Looper thread on the shared executor and posts a play request;
        // requestPlayback blocks in getHandler until that thread has created its handler, and only
        // then is the position listener attached.
        this.isNeedPlaying = true;
        this.paused = false;
        this.looperThread = new LooperThread();
        ExecutorHolder.INSTANCE.execute(this.looperThread);
        requestPlayback();

        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                // Holding the map's monitor keeps a segment start from onSegmentEvent from
                // interleaving with the hand-over to the next task.
                synchronized (taskSampleSizes) {
                    if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                        TtsLogger.warn("AudioPlayer", "onMarkerReached|STATE_UNINITIALIZED");
                        return;
                    }
                    TtsLogger.info("AudioPlayer", "onMarkerReached:" + playingTaskId);
                    // A marker for a task no longer registered, for example after flush cleared
                    // the map, is ignored.
                    if (!taskSampleSizes.containsKey(playingTaskId)) {
                        return;
                    }
                    // Example: playedSamples of 10000 and a finished segment of 1600 give 11600,
                    // the base nextFrame adds to for the next segment's marker.
                    playedSamples += taskSampleSizes.get(playingTaskId);
                    callback.onSegmentEnd(playingTaskId, false);
                    taskSampleSizes.remove(playingTaskId);

                    // The next playing task is the oldest remaining entry; with none left,
                    // playingTaskId keeps the finished id until a new segment start replaces it.
                    if (taskSampleSizes.size() > 0) {
                        Iterator<String> keys = taskSampleSizes.keySet().iterator();
                        playingTaskId = keys.hasNext() ? keys.next() : null;
                        callback.onSegmentStart(playingTaskId);
                    }
                }
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                    TtsLogger.warn("AudioPlayer", "onPeriodicNotification|STATE_UNINITIALIZED");
                    return;
                }

                // Milliseconds until the last ended segment finishes. Example at 16000 Hz:
                // lastSegmentSamples 8000, playedSamples 0, head 4000 gives (8000 - 4000) / 16000
                // * 1000 = 250 ms, so onAlmostDone fires, and again on each later notification
                // inside the window. lastSegmentSamples of 0 suppresses it.
                int headPosition = track.getPlaybackHeadPosition();
                float finishTime = (float) (lastSegmentSamples + playedSamples - headPosition)
                    / setting.sampleRateInHz * 1000;
                boolean isAlmostDone = lastSegmentSamples != 0 && finishTime <= 1000;
                if (isAlmostDone) {
                    TtsLogger.info("AudioPlayer",
                        "onPeriodicNotification|position=" + headPosition);
                    callback.onAlmostDone();
                }

                // At most one marker is released per notification, so several markers due at once
                // come out on successive notifications; the reported end is rangeStart plus
                // rangeLen from the marker's extras.
                if (!markers.isEmpty() && headPosition >= markers.peek().position) {
                    SegmentMarker tempMarker = markers.poll();
                    Bundle bundle = tempMarker.extras;
                    final int start = bundle.getInt("rangeStart");
                    callback.onRangeReached(
                        tempMarker.taskId,
                        start,
                        start + bundle.getInt("rangeLen"));
                }
            }
        });
    }

    @Override
    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    /**
     * Write data to queue
     *
     * @param chunk the chunk
     */
    @Override
    public void writeData(final AudioChunk chunk) {
        TtsLogger.info("AudioPlayer", "start write data; " + "current state:" + audioTrack.getPlayState()
            + " taskId = " + chunk.taskId);
        // Offering the chunk and counting its bytes under one monitor keeps pendingSize in step
        // with the queue; the signal wakes a handler thread waiting for data.
        isNeedPlaying = true;
        boolean result;
        synchronized (dataQueue) {
            result = dataQueue.offer(chunk);
            // getData returns a copy, taken here only to measure its length.
            pendingSize += chunk.getData().length;
        }
        lock.lock();
        try {
            dataCondition.signal();
        } finally {
            lock.unlock();
        }
        TtsLogger.info("AudioPlayer", "current main cache size:" + dataQueue.size() + ", result = " + result);
    }

    @Override
    public void pause() {
        TtsLogger.info("AudioPlayer", "pause play; " + " current state:" + audioTrack.getPlayState());
        // A second pause while already paused does nothing, including no second onPause.
        if (this.paused) {
            return;
        }
        // Read once, because the playback thread clears it when the stream is used up.
        DataInputStream stream = currentStream;
        if (stream != null) {
            stream.mark(streamPosition);
        }
        this.paused = true;
        this.isNeedPlaying = true;
        // With paused set, the handler thread stops writing and waits on the condition; the track
        // is paused so its buffered audio holds.
        audioTrack.pause();
        callback.onPause(playingTaskId);
    }

    @Override
    public void resume() {
        TtsLogger.info("AudioPlayer", "resume play; " + " current state:" + audioTrack.getPlayState());
        // The play request is posted even when not paused, so a handler loop that has returned is
        // started again; onResume only follows a real pause.
        requestPlayback();
        if (!this.paused) {
            return;
        }
        callback.onResume(playingTaskId);
        lock.lock();
        try {
            // paused is cleared under the lock before the signal, so the woken thread sees the new
            // value.
            this.paused = false;
            dataCondition.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onSegmentEvent(int type, final String taskId, Bundle ext) {
        switch (type) {
            case 0: // segment start
                TtsLogger.info("AudioPlayer", taskId + " AudioSegment.START " + "taskSampleSize=" + taskSampleSizes);
                // Only a segment arriving when none is pending becomes the playing task here.
                // Later ones are promoted in onMarkerReached.
                synchronized (taskSampleSizes) {
                    if (taskSampleSizes.size() == 0) {
                        playingTaskId = taskId;
                        TtsLogger.info("AudioPlayer", "setPlayingTaskId=" + playingTaskId);
                        callback.onSegmentStart(playingTaskId);
                    }
                    // A new task starts at 0 samples, which tells nextFrame not to set a marker
                    // for it until its end arrives.
                    taskSampleSizes.put(taskId, 0);
                }
                break;
            case 1: // segment end
                // An end for an unregistered task is ignored. Example: 32000 pending bytes of
                // non-8-bit audio give 16000 samples, stored for the task and kept as
                // lastSegmentSamples for the almost-done estimate; pendingSize restarts at 0 for
                // the next segment.
                if (taskSampleSizes.containsKey(taskId)) {
                    int size;
                    if (setting.audioFormat != AudioFormat.ENCODING_PCM_8BIT) {
                        size = 2;
                    } else {
                        size = 1;
                    }
                    lastSegmentSamples = pendingSize / size;
                    taskSampleSizes.put(taskId, lastSegmentSamples);
                    TtsLogger.info("AudioPlayer", taskId + " AudioSegment.END " + "taskSampleSize=" + taskSampleSizes);
                    pendingSize = 0;
                    TtsLogger.info("AudioPlayer", taskId + " has [" + lastSegmentSamples + "] audio segment");
                }
                break;
            case 2: // range event
                SegmentMarker marker = new SegmentMarker();
                marker.taskId = taskId;
                marker.type = 3;
                marker.extras = ext;
                // Position in samples at the end of the bytes queued so far: the pending bytes, the
                // played samples and those of ended segments still to play. Example: 6400 pending
                // bytes, 10000 played and 1600 still to play give 14800.
                int queuedSamples = playedSamples;
                synchronized (taskSampleSizes) {
                    for (int samples : taskSampleSizes.values()) {
                        queuedSamples += samples;
                    }
                }
                marker.position = (pendingSize / 2) + queuedSamples;
                boolean offered = markers.offer(marker);
                TtsLogger.info("AudioPlayer", "offer result: " + offered);
                break;
            default:
                break;
        }
    }

    @Override
    public void flush() {
        final String localTag = "AudioPlayer";
        TtsLogger.info(localTag, "stop flush play; " + "current state:" + audioTrack.getPlayState());
        TtsLogger.info(localTag, "resetData");

        dataQueue.clear();
        lock.lock();
        try {
            // The stream is cleared under the lock because play reads it while the handler thread
            // holds the same lock.
            if (currentStream != null) {
                currentStream.mark(0);
                currentStream.reset();
                currentStream.close();
                currentStream = null;
            }
        } catch (IOException e) {
            TtsLogger.error(localTag, "trying to close inputStream failed" + e.getMessage());
        } finally {
            lock.unlock();
        }
        streamPosition = 0;
        pendingSize = 0;
        playedSamples = 0;
        lastSegmentSamples = 0;
        taskSampleSizes.clear();
        markers.clear();
        callback.onAlmostDone();

        this.paused = true;

        // The head position can only be set on a stopped or paused track, so stop comes first.
        audioTrack.stop();
        audioTrack.setPlaybackHeadPosition(0);
        audioTrack.flush();
        callback.onSegmentEnd(playingTaskId, true);
    }

    @Override
    public void release() {
        TtsLogger.info("AudioPlayer", "stop play; " + "current state:" + audioTrack.getPlayState());
        released = true;
        flush();
        // let the playing thread exit
        isNeedPlaying = false;
        lock.lock();
        try {
            dataCondition.signal();
        } finally {
            lock.unlock();
        }

        audioTrack.release();
        audioTrack.setPlaybackPositionUpdateListener(null);
    }

    private void requestPlayback() {
        // Posts message 1 only when none is queued, so repeated calls do not stack playback loops;
        // getHandler may block until the looper thread is ready.
        if (looperThread == null) {
            return;
        }
        PlayerHandler handler = looperThread.getHandler();
        if (handler != null && !handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * LooperThread for playing.
     */
    final class LooperThread implements Runnable {
        /**
         * The handler is created on the looper thread, and this latch makes getHandler wait for
         * it.
         */
        private final CountDownLatch readyLatch = new CountDownLatch(1);
        private PlayerHandler handler;

        public PlayerHandler getHandler() {
            try {
                readyLatch.await();
            } catch (InterruptedException e) {
                TtsLogger.info("AudioPlayer", "exception: " + e.getMessage());
            }
            // After release no handler is handed out, so no new play requests reach the quitting
            // looper.
            return released ? null : handler;
        }

        @Override
        public void run() {
            // prepare must precede the Handler constructor, which binds to the calling thread's
            // looper.
            Looper.prepare();
            this.handler = new PlayerHandler();
            readyLatch.countDown();
            Looper.loop();
        }
    }

    /**
     * Runs on the looper thread; message 1 enters a loop that stays in handleMessage until the
     * player stops.
     */
    final class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TtsLogger.info("AudioPlayer", "isNeedPlaying: " + isNeedPlaying);
                    // Feed queued audio to the track until there is nothing left or the player stops.
                    while (true) {
                        if (isNeedPlaying && !released) {
                            boolean keepPlaying = false;
                            lock.lock();
                            try {
                                while (true) {
                                    // Proceeds when data is queued or loaded and playback is not
                                    // paused, or when the player has been released.
                                    if ((!dataQueue.isEmpty() || currentStream != null) && !AudioPlayer.this.paused || released) {
                                        if (!isNeedPlaying) {
                                            break;
                                        }
                                        try {
                                            // The current chunk is used up, so the next queued
                                            // chunk is loaded, or the loop waits for one.
                                            if (currentStream == null || currentStream.available() == 0) {
                                                if (!dataQueue.isEmpty()) {
                                                    nextFrame();
                                                } else {
                                                    // Clearing the exhausted stream while the queue is
                                                    // empty makes the wait condition false, so the next
                                                    // pass blocks until writeData signals.
                                                    currentStream = null;
                                                }
                                                // keepPlaying sends the outer loop round again,
                                                // taking the lock afresh, instead of returning.
                                                keepPlaying = true;
                                                break;
                                            }
                                        } catch (IOException e) {
                                            TtsLogger.error("AudioPlayer", "check available failed: " + e.getMessage());
                                            keepPlaying = true;
                                            break;
                                        }
                                        // One write of up to minBufferSize bytes per pass, done
                                        // while holding the lock.
                                        play();
                                        keepPlaying = true;
                                        break;
                                    }
                                    try {
                                        dataCondition.await();
                                    } catch (InterruptedException e) {
                                        TtsLogger.error("AudioPlayer", "wait failed: " + e.getMessage());
                                    }
                                }
                            } finally {
                                lock.unlock();
                            }
                            if (keepPlaying) {
                                continue;
                            }
                        }
                        // Reached when the loop is left without keepPlaying; the looper is quit
                        // only after release, otherwise a later request can restart the loop.
                        if (released) {
                            Looper.myLooper().quit();
                        }
                        return;
                    }
                default:
                    break;
            }
        }

        private void play() {
            try {
                // Each write raises this thread to urgent-audio priority before feeding the track.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                if (currentStream != null && currentStream.available() != 0) {
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        TtsLogger.debug("AudioPlayer", "inputStream.available>0, resume play");
                        // The track starts on the first data after creation, a pause or a flush,
                        // and position notifications are set to every 1000 frames, which drives
                        // onPeriodicNotification.
                        audioTrack.play();
                        audioTrack.setPositionNotificationPeriod(1000);
                    }
                    byte[] buffer = new byte[minBufferSize];

                    if (currentStream != null) {
                        int len = currentStream.read(buffer);
                        if (len > 0 && !paused) {
                            audioTrack.write(buffer, 0, len);
                            streamPosition += len;
                        }
                    }
                }
            } catch (IOException e) {
                callback.onError(playingTaskId, "IOException");
            }
        }

        private void nextFrame() {
            // Loads the next chunk. If its task's segment has ended with a nonzero count, the
            // track marker goes to where that segment finishes: 10000 played plus 1600 gives
            // 11600, and onMarkerReached fires there. A null poll leaves currentStream as it was.
            AudioChunk chunk = dataQueue.poll();
            String taskId = "";
            if (chunk != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(chunk.getData());
                currentStream = new DataInputStream(bais);
                taskId = chunk.taskId;
                TtsLogger.debug("AudioPlayer", "nextFrame " + "taskId is " + taskId);
                if (taskSampleSizes.containsKey(taskId)) {
                    if (taskSampleSizes.get(taskId) != 0) {
                        audioTrack.setNotificationMarkerPosition(playedSamples +
                            taskSampleSizes.get(taskId));
                    }
                }
            }
            TtsLogger.info("AudioPlayer", "before play, retry nextFrame " + taskId);
        }
    }
}

/*
 * Declares the contract RecordedCallPlayer implements: listing a call's recorded talk bursts,
 * controlling playback of one burst, and the Listener callbacks and Voice output that the player
 * drives.
 */
package com.milalia.eptt.jcommon.recording;

import app.core.ByteQueue;

import com.milalia.eptt.core.common.CallHistEntry;

import java.util.List;

public interface RecordedCallPlayerInterface {

    /**
     * Passed unchanged to FrameInputStream.skipForward and skipReverse.
     */
    int SKIP_TIME = 500;
    /**
     * Bursts with fewer frames are left out of listings and do not count in hasRecordedTalkBursts.
     */
    int MIN_BURST_LEN = 5; // frames

    /**
     * RecordedCallPlayer calls these on its playback thread, not on the caller's thread.
     */
    interface Listener {
        enum Error {
            INTERRUPTED,
            FILE_CORRUPTED,
            PLAYBACK_FAILURE,
            PLAYER_STARTUP_FAILURE,
            GENERAL
        }

        void playbackStarted(RecordedTalkBurst burst, int frameBegin, int total);
        /**
         * RecordedCallPlayer passes the position within the burst as frame and callFrameStart plus
         * that position as total.
         */
        void playbackProgress(RecordedTalkBurst burst, int frame, int total);
        void playbackPaused(RecordedTalkBurst burst);
        void playbackComplete(RecordedTalkBurst burst);
        void playbackError(RecordedTalkBurst burst, Error error, String info);
    }

    /**
     * Adds recorded-playback control to ByteQueue; RecordedCallPlayer counts frames with copyTo
     * and sends blocks through playRecordedVoiceBlob.
     */
    interface Voice extends ByteQueue {
        @Override
        int size();
        @Override
        int read(int bytes);
        @Override
        int readInto(int bytes, ByteQueue.Block buffer);
        @Override
        int writeTo(ByteQueue.Block buffer);
        @Override
        int copyTo(ByteQueue.Block buffer, boolean fail);
        @Override
        ByteQueue.Block fromShorts(short[] array);
        @Override
        void setRange(int first, int last);
        @Override
        void addListener(int threshold, ByteQueue.BlockListener listener);
        @Override
        ByteQueue.Block slice(int offset, int bytes);
        @Override
        void skip(int bytes);
        boolean isPlaybackActive();
        @Override
        int remaining();
        @Override
        int peek(int bytes);
        @Override
        int advance(int bytes);
        @Override
        int seek(int offset);
        @Override
        int limit(int bytes);
        int playRecordedVoiceBlob(ByteQueue.Block block);
        /**
         * RecordedCallPlayer treats any nonzero result as a startup failure.
         */
        int startRecordedVoicePlayback();
        int stopRecordedVoicePlayback();
    }

    void setListener(Listener listener);

    List<RecordedTalkBurst> getRecordedTalkBursts(CallHistEntry entry);

    boolean hasAnyRecordedTalkBursts(CallHistEntry entry);

    boolean hasRecordedTalkBursts(CallHistEntry entry);

    boolean play(RecordedTalkBurst burst);

    boolean resume();

    void pause();

    void stop();

    boolean skipForward();

    boolean skipReverse();
}

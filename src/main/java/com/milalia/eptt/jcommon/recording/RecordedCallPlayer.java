/*
 * Lists a call's recorded talk-burst files in the recording directory and turns their names into
 * RecordedTalkBurst entries. The entries are sorted by timestamp and given call-wide frame offsets
 * and speaker names. It then plays one burst at a time on a background thread. play starts a
 * PlaybackThread that opens a FrameInputStream through VoiceSink, sets the burst's key, nonce and
 * global sequence start on the voice privacy bridge, and feeds blocks to Voice in paced passes.
 * pause, resume and stop change the shared paused and stopRequested flags under this object's
 * monitor, and the thread waits on that monitor while paused.
 */
package com.milalia.eptt.jcommon.recording;

import app.core.ByteQueue;
import app.core.DebugLog;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.Helpers;
import com.milalia.eptt.jcommon.FrameInputStream;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecordedCallPlayer implements RecordedCallPlayerInterface {

    private final Voice voice;
    private final VoicePrivacyBridge voiceCrypto;
    /**
     * Kept so that setListener(null) falls back to this no-op listener instead of storing null.
     */
    private Listener defaultListener;
    private Listener listener;
    public File recordingDir;
    /**
     * Set by stop and by the playback thread's cleanup, and cleared only by play, so once it is
     * set resume does nothing until the next play.
     */
    public boolean stopRequested = false;

    /**
     * Non-null while a burst's thread is running; play refuses a second burst until that thread's
     * finally block clears it.
     */
    private RecordedCallPlayer.PlaybackThread playbackThread = null;
    /**
     * Written by the playback thread and read without the lock by skipForward and skipReverse; it
     * still refers to the last stream after that stream is closed.
     */
    private FrameInputStream player = null;
    private boolean paused = false;

    public RecordedCallPlayer(File recordingDir, Voice voice, VoicePrivacyBridge voiceCrypto) {
        this.recordingDir = recordingDir;
        this.voice = voice;
        this.voiceCrypto = voiceCrypto;
        this.defaultListener = new RecordedCallPlayer.NoOpListener();
        this.listener = this.defaultListener;
    }

    @Override
    public List<RecordedTalkBurst> getRecordedTalkBursts(CallHistEntry media) {
        String uuid = null;
        if (media.voiceRecorderUuid != null) {
            uuid = media.voiceRecorderUuid.toString();
        }

        File[] files = this.listBurstFiles(media);
        if (files != null && files.length != 0) {
            ArrayList<RecordedTalkBurst> result = new ArrayList<>(files.length);

            for (File file : files) {
                // File name fields: [5] timestamp, [6] user id, [7] global sequence start, [8] frame count with extension
                String[] components = file.getName().split("-");
                // Names that do not split into exactly nine hyphen-separated parts are skipped; a
                // non-numeric field throws NumberFormatException out of the method.
                if (components.length == 9) {
                    RecordedTalkBurst burst = new RecordedTalkBurst();
                    burst.uuid = uuid;
                    burst.ts = Long.parseLong(components[5]);
                    // ts holds seconds, so it is scaled to milliseconds for Date.
                    burst.timestamp = new Date(burst.ts * 1000L);
                    burst.userId = Integer.parseInt(components[6]);
                    burst.globalSequenceStart = Integer.parseInt(components[7]);
                    // A last field such as "120.x" splits into "120" and "x", giving 120 frames;
                    // with no dot or with extra dots totalFrames keeps its initial value and the
                    // case is logged.
                    String[] frames = components[8].split("\\.");
                    if (frames.length == 2) {
                        burst.totalFrames = Integer.parseInt(frames[0]);
                    } else {
                        DebugLog.debug3(2, "RCP: Could not get total frames from ", components[8], ", uuid=", uuid);
                    }

                    // Bursts under MIN_BURST_LEN (5) frames are dropped, and only kept bursts
                    // receive the call's key and nonce.
                    if (burst.totalFrames >= MIN_BURST_LEN) {
                        burst.key = media.voiceRecorderKey;
                        burst.nonce = media.voiceRecorderNonce;
                        DebugLog.debug3(8, "RCP: Add talk burst to call uuid=", uuid, ", uid=", burst.userId);
                        result.add(burst);
                    } else {
                        DebugLog.debug7(2, "RCP: Skip talk burst to call uuid=", uuid, ", uid=", burst.userId, ", f=", burst.totalFrames, ", uuid=", uuid);
                    }
                }
            }

            // Collections.sort is stable, so bursts with equal timestamps keep the order listFiles
            // returned them in.
            Collections.sort(result, new Comparator<RecordedTalkBurst>() {
                @Override
                public int compare(RecordedTalkBurst a, RecordedTalkBurst b) {
                    return a.timestamp.compareTo(b.timestamp);
                }
            });
            // Running call-wide offset: sorted bursts of 100, 40 and 60 frames get index 0, 1, 2
            // and callFrameStart 0, 100 and 140.
            int frame = 0;

            for (int idx = 0; idx < result.size(); ++idx) {
                RecordedTalkBurst burst = result.get(idx);
                burst.index = idx;
                burst.callFrameStart = frame;
                frame += burst.totalFrames;
                int userId = burst.userId;
                CallHistEntry.Participant callee = null;
                // The originator is checked first, then the first participant with the same
                // userId; with no match the name fields stay unset and the miss is logged.
                if (media.originator != null && media.originator.userId == userId) {
                    callee = media.originator;
                } else if (media.participants != null) {
                    Iterator<CallHistEntry.Participant> iterator = media.participants.iterator();

                    while (iterator.hasNext()) {
                        CallHistEntry.Participant participant = iterator.next();
                        if (participant.userId == userId) {
                            callee = participant;
                            break;
                        }
                    }
                }

                if (callee != null) {
                    burst.username = callee.username;
                    burst.firstName = callee.firstName;
                    burst.lastName = callee.lastName;
                    if (media.originator != null && media.originator.userId == burst.userId) {
                        burst.isOriginator = true;
                    }
                } else {
                    DebugLog.debug3(2, "RCP: No detail for userId=", burst.userId, ", uuid=", uuid);
                }
            }

            return result;
        } else {
            DebugLog.debug1(2, "RCP: No files match uuid=", uuid);
            return null;
        }
    }

    @Override
    public boolean hasAnyRecordedTalkBursts(CallHistEntry media) {
        File[] files = this.listBurstFiles(media);
        return files != null && (files.length > 0);
    }

    @Override
    public boolean hasRecordedTalkBursts(CallHistEntry media) {
        String uuid = null;
        if (media.voiceRecorderUuid != null)
            uuid = media.voiceRecorderUuid.toString();
        File[] recordings = listBurstFiles(media);
        if (recordings != null && recordings.length != 0) {
            for (File file : recordings) {
                String[] fragments = file.getName().split("-");
                if (fragments.length != 9)
                    continue;
                String[] frames = fragments[8].split("\\.");
                if (frames.length != 2) {
                    DebugLog.debug3(2, "RCP: has: Could not get total frames from ", fragments[8], ", uuid=", uuid);
                    continue;
                }
                int totalFrames = Integer.parseInt(frames[0]);
                if (totalFrames >= MIN_BURST_LEN) {
                    return true;
                }
                DebugLog.debug7(2, "RCP: has: Skip talk burst to call uuid=", uuid, ", uid=", Integer.parseInt(fragments[6]), ", f=", Integer.parseInt(frames[0]), ", uuid=", uuid);
            }
            return false;
        }
        DebugLog.debug1(2, "RCP: has: No files match uuid=", uuid);
        return false;
    }

    @Override
    public synchronized void pause() {
        this.voice.stopRecordedVoicePlayback();
        this.paused = true;
    }

    @Override
    public synchronized boolean play(RecordedTalkBurst burst) {
        DebugLog.debug1(8, "RCP: playTalkBurst: ", burst.index + ", " + this.playbackThread);
        if (this.playbackThread != null) {
            return false;
        } else {
            stopRequested = false;
            paused = false;
            this.playbackThread = new RecordedCallPlayer.PlaybackThread();
            this.playbackThread.setBurst(burst);
            this.playbackThread.start();
            return true;
        }
    }

    @Override
    public synchronized boolean resume() {
        boolean result = false;
        if (this.paused && !this.stopRequested) {
            DebugLog.debug0(8, "RCP: start voice playback");
            this.voice.startRecordedVoicePlayback();
            this.paused = false;

            try {
                this.notifyAll();
                result = true;
            } catch (IllegalMonitorStateException e) {
            }
        }
        return result;
    }

    @Override
    public boolean skipForward() {
        boolean result = false;

        try {
            synchronized (this) {
                if (this.paused) {
                    this.resume();
                }
            }
            FrameInputStream player;
            if ((player = this.player) != null) {
                player.skipForward(SKIP_TIME);
            }
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean skipReverse() {
        boolean result = false;

        try {
            synchronized (this) {
                if (this.paused) {
                    this.resume();
                }
            }
            FrameInputStream player;
            if ((player = this.player) != null) {
                player.skipReverse(SKIP_TIME);
            }
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public synchronized void stop() {
        DebugLog.debug0(8, "RCP: stop voice playback");
        boolean wasPaused = this.paused;
        this.stopRequested = true;
        this.paused = true;
        // Wake a paused playback thread so it can see the stop request
        if (wasPaused) {
            try {
                this.notifyAll();
            } catch (IllegalMonitorStateException e) {
            }
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener == null ? this.defaultListener : listener;
    }

    /**
     * One thread is created per play call; setBurst must run before start, because run reads the
     * burst at once.
     */
    public final class PlaybackThread extends Thread {
        private RecordedTalkBurst burst;

        private PlaybackThread() {
            this.burst = null;
        }

        public void setBurst(RecordedTalkBurst burst) {
            this.burst = burst;
        }

        @Override
        public void run() {
            DebugLog.debug0(8, "RCP: player start");
            boolean playbackFailure = false;

            try {
                // The labelled block lets startup and block-fetch failures leave through break
                // startup while the finally cleanup still runs.
                startup: {
                    try {
                        File file = new File(recordingDir, this.burst.getFilename());
                        player = new FrameInputStream(file,
                            new VoiceSink(voice, voiceCrypto));
                        DebugLog.debug1(8, "RCP: set keys for burst playback, gss=",
                            this.burst.globalSequenceStart);
                        DebugLog.debug1(32, "RCP: nonce=", Helpers.toHexString(this.burst.nonce));
                        // The key is set before voice playback starts, so that VoiceSink.tagBlob
                        // decrypts this burst's blobs with this burst's key and sequence start.
                        voiceCrypto.setRecordedCallKey(this.burst.key,
                            this.burst.nonce, this.burst.globalSequenceStart);
                        int startResult = voice.startRecordedVoicePlayback();
                        // Any nonzero result counts as a startup failure.
                        if (startResult != 0) {
                            DebugLog.debug1(1, "RCP: PLAYER_STARTUP_FAILURE: ", startResult);
                            playbackFailure = true;
                            listener.playbackError(this.burst, Listener.Error.PLAYER_STARTUP_FAILURE, "Failed to start player");
                            break startup;
                        }
                        // The burst's index is passed as the second argument and its frame count
                        // as the third.
                        listener.playbackStarted(this.burst,
                            this.burst.index, this.burst.totalFrames);
                        // Starting the timer now delays the first progress report by about one
                        // second.
                        long time = System.currentTimeMillis();

                        while (player.isDataAvailable()) {
                            boolean isPaused;
                            // Flags are read under the monitor because pause, resume and stop
                            // change them from other threads.
                            synchronized (RecordedCallPlayer.this) {
                                if (RecordedCallPlayer.this.stopRequested) {
                                    DebugLog.debug0(8, "RCP: stopping");
                                    break;
                                }
                                isPaused = paused;
                            }

                            if (isPaused) {
                                DebugLog.debug0(8, "RCP: pausing");
                                // Zeroing the timer forces a progress report on the first block
                                // played after resuming.
                                time = 0L;
                                listener.playbackPaused(this.burst);

                                try {
                                    synchronized (RecordedCallPlayer.this) {
                                        // The check is repeated under the lock that resume and
                                        // stop use, so their notifyAll cannot fall between check
                                        // and wait; after waking, continue re-tests stopRequested
                                        // at the loop top. An interrupt falls through and plays
                                        // one pass.
                                        if (paused && !RecordedCallPlayer.this.stopRequested) RecordedCallPlayer.this.wait();
                                    }
                                    continue;
                                } catch (InterruptedException e) {
                                    DebugLog.debug0(8, "RCP: exception thread");
                                }
                            }

                            DebugLog.debug0(8, "RCP: waking up");
                            int framesPlayedThisPass = 0;

                            // A pass plays at most 50 frames, as counted by copyTo, before the
                            // thread sleeps.
                            while (framesPlayedThisPass < 50 && player.isDataAvailable() && player.isDataAvailable()) {
                                ByteQueue.Block block = player.getNextBlob();
                                if (block == null) {
                                    DebugLog.debug0(1, "RCP: PLAYBACK_FAILURE");
                                    playbackFailure = true;
                                    listener.playbackError(this.burst, Listener.Error.PLAYBACK_FAILURE, "Failed to get next available voice blob");
                                    break startup;
                                }

                                int frames = voice.copyTo(block, false);
                                framesPlayedThisPass += frames;
                                int position = player.getPosition();
                                DebugLog.debug1(8, "RCP: play frames=", frames);
                                voice.playRecordedVoiceBlob(block);
                                long now = System.currentTimeMillis();
                                if (1000L + time < now) {
                                    // Reports the position within the burst and the call-wide
                                    // position, at most about once per second; with callFrameStart
                                    // 100 and position 30 the total is 130.
                                    listener.playbackProgress(this.burst, position, this.burst.callFrameStart + position);
                                    time = now;
                                }
                            }

                            // Each frame counts as 20 ms minus a fixed 80: 50 frames gives 920 ms.
                            // Under 4 frames the value is negative, so Thread.sleep throws
                            // IllegalArgumentException, the empty catch absorbs it and the next
                            // pass starts at once.
                            long sleepMs = (long)(framesPlayedThisPass * 20) - 80L;
                            DebugLog.debug3(8, "RCP: sleep=", sleepMs, ", framesPlayedThisPass=", framesPlayedThisPass);

                            try {
                                Thread.sleep(sleepMs);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during startup or playback is reported as GENERAL.
                        DebugLog.debug1(1, "RCP: GENERAL: ", e);
                        DebugLog.exception(e);
                        playbackFailure = true;
                        listener.playbackError(this.burst, Listener.Error.GENERAL, "Playback exception");
                    }
                }
            } finally {
                FrameInputStream stream;
                // Under the lock the player is marked paused and stopped, so resume does nothing
                // until the next play. playbackThread is cleared so play accepts a new burst, and
                // the stream is closed outside the lock.
                synchronized (RecordedCallPlayer.this) {
                    voice.stopRecordedVoicePlayback();
                    paused = true;
                    stopRequested = true;
                    stream = player;
                    RecordedCallPlayer.this.playbackThread = null;
                }
                if (stream != null) {
                    stream.close();
                }
                // Sent after a normal end or a stop, never after a reported error.
                if (!playbackFailure) {
                    listener.playbackComplete(this.burst);
                }
            }
            DebugLog.debug0(8, "RCP: player exit");
        }
    }

    public final class NoOpListener implements Listener {
        @Override
        public void playbackStarted(RecordedTalkBurst burst, int frameBegin, int total) {
        }

        @Override
        public void playbackProgress(RecordedTalkBurst burst, int frame, int total) {
        }

        @Override
        public void playbackPaused(RecordedTalkBurst burst) {
        }

        @Override
        public void playbackComplete(RecordedTalkBurst burst) {
        }

        @Override
        public void playbackError(RecordedTalkBurst burst, Error error, String info) {
        }
    }

    /**
     * Callbacks for FrameInputStream: tagBlob decrypts each blob in place with its global sequence
     * number using the key the playback thread set, and measure counts a blob's frames with the
     * same copyTo the thread uses.
     */
    public static final class VoiceSink implements FrameInputStream.BlobSource {
        private final VoicePrivacyBridge voicePrivacy;
        private final Voice voice;

        public VoiceSink(Voice voice, VoicePrivacyBridge voicePrivacy) {
            this.voicePrivacy = voicePrivacy;
            this.voice = voice;
        }

        @Override
        public boolean tagBlob(int gss, ByteQueue.Block buffer) {
            this.voicePrivacy.decryptRecordedVoiceBlob(gss, buffer);
            return true;
        }

        @Override
        public int measure(ByteQueue.Block buffer) {
            return this.voice.copyTo(buffer, false);
        }

        @Override
        public ByteQueue.Block allocateBlob() {
            return new ByteQueue.Block(255);
        }
    }

    /**
     * Returns null when the entry has no uuid or when listFiles fails, for example on a missing
     * directory; otherwise it returns every file whose name starts with the uuid string.
     */
    private File[] listBurstFiles(CallHistEntry media) {
        String uuid = null;
        if (media.voiceRecorderUuid != null) {
            uuid = media.voiceRecorderUuid.toString();
        }

        File[] files = null;
        if (uuid != null) {
            final String prefix = uuid;
            files = this.recordingDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(prefix);
                }
            });
        }

        return files;
    }
}

/*
 * Stores recorded talk bursts of calls in a private app directory named after the code, and plays
 * them back. The constructor builds a VoiceRecordStore and a RecordedCallPlayer over that same
 * directory, then starts the purge loop. The loop runs on the handler of the given looper and
 * reposts itself every hour. The playback methods of the interface forward to the player.
 * quitRecording stops the loop, deletes every file in the directory and drops both the recorder
 * and the player, so the forwarding methods must not be called after it.
 */
package app.audio3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.audio.VoiceAudioController;
import app.layout.AppUtils;
import app.privaren.AbstractCallEntry;
import app.thread.CallHistoryStore;
import app.voice.VoiceRecordStore;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;
import com.milalia.eptt.jcommon.recording.RecordedCallPlayer;
import com.milalia.eptt.jcommon.recording.RecordedCallPlayerInterface;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.io.File;
import java.util.List;
import java.util.UUID;

public final class CallRecordingPlayer implements RecordedCallPlayerInterface {
    public final CallHistoryStore callHistory;
    public final String code;
    /**
     * A single Runnable instance is kept so that removeCallbacks can find and cancel the pending
     * purge. A new method reference made at each call would be a different object and would not
     * match.
     */
    public final Runnable cleanupTask = this::purgeOldRecordings;
    public final Context context;
    public final Handler handler;
    public RecordedCallPlayer player;
    public VoiceRecordStore recorder;
    /**
     * Hours that a call's recordings are kept. It is also handed to the store as storageFactor. A
     * negative value turns the purge off, because purgeOldRecordings then neither deletes anything
     * nor reschedules itself.
     */
    public int retentionHours;

    public CallRecordingPlayer(Context context, VoiceAudioController voiceAudioController, VoicePrivacyBridge voicePrivacyBridge, CallHistoryStore callHistoryStore, String code, int retentionHours, Looper looper) {
        Debugger.s("ESCCPM", "initRecording: code=" + code);
        this.context = context;
        this.callHistory = callHistoryStore;
        this.code = code;
        this.retentionHours = retentionHours;
        this.handler = new Handler(looper);
        // The recorder and the player share this one directory, so files the purge deletes are
        // gone for playback too.
        File recordingDir = getRecordingDir();
        VoiceRecordStore voiceRecordStore = new VoiceRecordStore(recordingDir);
        this.recorder = voiceRecordStore;
        voiceRecordStore.storageFactor = retentionHours;
        voiceRecordStore.ensureStorage(true);
        this.player = new RecordedCallPlayer(recordingDir, voiceAudioController, voicePrivacyBridge);
        // The first purge runs at once on the calling thread. Later purges come from the handler,
        // one hour apart.
        purgeOldRecordings();
    }

    public final File getRecordingDir() {
        // Context.getDir creates the directory when it is missing, and mode 0 is MODE_PRIVATE. For
        // code "abc" the directory is app_abc-recording in the app's data folder.
        return this.context.getDir(this.code + "-recording", 0);
    }

    @Override
    public final List<RecordedTalkBurst> getRecordedTalkBursts(CallHistEntry callHistEntry) {
        return this.player.getRecordedTalkBursts(callHistEntry);
    }

    @Override
    public final boolean hasAnyRecordedTalkBursts(CallHistEntry callHistEntry) {
        return this.player.hasAnyRecordedTalkBursts(callHistEntry);
    }

    @Override
    public final boolean hasRecordedTalkBursts(CallHistEntry callHistEntry) {
        return this.player.hasRecordedTalkBursts(callHistEntry);
    }

    @Override
    public final void pause() {
        this.player.pause();
    }

    @Override
    public final boolean play(RecordedTalkBurst recordedTalkBurst) {
        return this.player.play(recordedTalkBurst);
    }

    /** Deletes the talk burst files of one call, found by its recorder UUID as name prefix. */
    public final void deleteTalkBurstsForCall(CallHistEntry callHistEntry) {
        String uuidPrefix;
        File[] files = null;
        // A call with no recorder UUID, or a directory listing that fails, leaves files null, so
        // nothing is deleted or logged.
        UUID uuid = callHistEntry.voiceRecorderUuid;
        if (uuid != null) {
            uuidPrefix = uuid.toString();
        } else {
            uuidPrefix = null;
        }
        File recordingDir = getRecordingDir();
        if (!(recordingDir == null || uuidPrefix == null)) {
            // A file belongs to the call when its name starts with the UUID string, so every burst
            // of that call is matched in a single listing.
            files = recordingDir.listFiles(new PrefixFilenameFilter(uuidPrefix));
        }
        if (files != null) {
            StringBuilder newStringBuilder = AppUtils.newStringBuilder("deleteTalkBurstsForCall: count=");
            newStringBuilder.append(files.length);
            newStringBuilder.append(", ");
            newStringBuilder.append(callHistEntry);
            Debugger.i("ESCCPM", newStringBuilder.toString());
            for (File file : files) {
                try {
                    // The boolean result of delete is ignored. Only a SecurityException is logged,
                    // and the loop goes on with the next file.
                    file.delete();
                } catch (SecurityException e) {
                    StringBuilder newStringBuilder2 = AppUtils.newStringBuilder("Fail deleteTalkBurstsForCall: ");
                    newStringBuilder2.append(file.getName());
                    newStringBuilder2.append(", ");
                    newStringBuilder2.append(e);
                    Debugger.w("ESCCPM", newStringBuilder2.toString());
                }
            }
        }
    }

    // Deletes talk bursts of calls older than the retention period and reschedules itself hourly
    public final void purgeOldRecordings() {
        // The pending run is removed first, so at most one purge is queued whether this call came
        // from the handler, the constructor or elsewhere.
        this.handler.removeCallbacks(this.cleanupTask);
        if (this.player != null && this.retentionHours >= 0) {
            AbstractCallEntry[] entries = this.callHistory.getEntries();
            // The int hours are widened to long by the L constant. Example: 24 hours gives a
            // cutoff of now minus 86,400,000 ms.
            long cutoff = System.currentTimeMillis() - this.retentionHours * 3600000L;
            if (entries != null) {
                for (CallHistEntry callHistEntry : entries) {
                    if (callHistEntry != null) {
                        // Entry timestamps are in seconds, so they are multiplied by 1000 before
                        // the comparison. An entry exactly at the cutoff is kept, and null entries
                        // are skipped.
                        if (!(callHistEntry.timestamp * 1000 >= cutoff)) {
                            deleteTalkBurstsForCall(callHistEntry);
                        }
                    }
                }
            }
            this.recorder.ensureStorage(true);
            // The next purge is queued 3,600,000 ms, one hour, later. This is only reached when
            // the player exists and the retention is not negative.
            this.handler.postDelayed(this.cleanupTask, 3600000L);
        }
    }

    public final void quitRecording() {
        StringBuilder newStringBuilder = AppUtils.newStringBuilder("quitRecording: ");
        newStringBuilder.append(this.code);
        Debugger.s("ESCCPM", newStringBuilder.toString());
        // The hourly purge is cancelled before any files are deleted. Any run that still slipped
        // through would do nothing, because the player is cleared below.
        this.handler.removeCallbacks(this.cleanupTask);
        // Without a code, the directory is not listed and no files are deleted, but the recorder
        // and the player are still dropped.
        if (this.code != null) {
            File[] listFiles;
            File recordingDir = getRecordingDir();
            if (recordingDir != null) {
                listFiles = recordingDir.listFiles();
            } else {
                listFiles = null;
            }
            StringBuilder newStringBuilder2 = AppUtils.newStringBuilder("deleteAllTalkBursts: ");
            // The log shows null when the listing failed, and the file count otherwise.
            Object valueOf = listFiles != null ? Integer.valueOf(listFiles.length) : null;
            newStringBuilder2.append(valueOf);
            Debugger.w("ESCCPM", newStringBuilder2.toString());
            if (listFiles != null) {
                for (File file : listFiles) {
                    try {
                        file.delete();
                    } catch (SecurityException e) {
                        StringBuilder newStringBuilder3 = AppUtils.newStringBuilder("Fail deleteAllTalkBursts: ");
                        newStringBuilder3.append(file.getName());
                        newStringBuilder3.append(", ");
                        newStringBuilder3.append(e);
                        Debugger.w("ESCCPM", newStringBuilder3.toString());
                    }
                }
            }
        }
        // After this, purgeOldRecordings exits at its player check, and every forwarding method
        // would dereference a null player.
        this.recorder = null;
        this.player = null;
    }

    @Override
    public final boolean resume() {
        return this.player.resume();
    }

    @Override
    public final void setListener(Listener listener) {
        this.player.setListener(listener);
    }

    @Override
    public final boolean skipForward() {
        return this.player.skipForward();
    }

    @Override
    public final boolean skipReverse() {
        return this.player.skipReverse();
    }

    @Override
    public final void stop() {
        this.player.stop();
    }
}

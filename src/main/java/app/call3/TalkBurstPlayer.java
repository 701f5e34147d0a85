/*
 * Plays the recorded talk bursts of a call-history entry through the playback manager of the bound
 * core service, and keeps the selected call entry and contact. Each operation looks up
 * ESChatServiceConnection at the time of the call. When the service is unbound or a link is
 * missing, calls do nothing or return false, null or an empty list. playBurstDelayed stores a
 * PlayBurstTimerTask and posts it on the service timer scheduler, release cancels it, and on
 * expiry the task hands its burst to the callback set through setCallback.
 */
package app.call3;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.Debugger;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.util.List;

import app.audio3.AbstractEventBase;
import app.audio3.CallRecordingPlayer;
import app.audio3.ServiceBinder;
import app.privaren.AbstractCallEntry;
import app.layout.AppUtils;
import app.thread.CallHistoryStore;
import app.util.CommonUtils;
import kotlin.collections.EmptyList;

public final class TalkBurstPlayer implements TalkBurstPlayerApi {
    /**
     * Latest task from playBurstDelayed; this is the one release cancels.
     */
    public PlayBurstTimerTask timerTask;
    public CallHistEntry entry;
    public AbstractCallEntry selectedContact;

    /**
     * Set through setCallback; when it is null, an expiring task logs a failure.
     */
    public TalkBurstPlayCallback callback;

    /**
     * Walks the bound flag, the binder, the service core manager and then its playbackManager; any
     * missing link gives null, which every player method checks for.
     */
    @Override public CallRecordingPlayer getPlayer() {
        boolean isBound = ESChatServiceConnection.bound;
        if (isBound) {
            ServiceBinder binder = ESChatServiceConnection.coreManager;
            if (binder != null) {
                CoreServiceManager manager = binder.service.coreManager;
                if (manager != null) {
                    return manager.playbackManager;
                }
            }
            return null;
        }
        return null;

    }

    @Override public void setCallback(TalkBurstPlayCallback callback) {
        this.callback = callback;
    }

    // Cancels any pending burst, then schedules this one to play after one second.
    @Override public void playBurstDelayed(RecordedTalkBurst recordedTalkBurst) {
        // Cancelling first keeps an earlier pending burst from also firing once the new one is
        // scheduled.
        release();
        // The field is set even when the service is unbound, so the task is remembered even though
        // it is never posted.
        PlayBurstTimerTask timer = this.timerTask = new PlayBurstTimerTask(recordedTalkBurst);

        boolean isBound = ESChatServiceConnection.bound;
        ServiceBinder serviceBinder;
        if (isBound) {
            serviceBinder = ESChatServiceConnection.coreManager;
        } else {
            serviceBinder = null;
        }
        if (serviceBinder != null) {
            CoreServiceManager manager = serviceBinder.service.coreManager;
            if (manager != null) {
                // Posted with a 1000 ms delay, after which PlayBurstTimerTask.expired runs the
                // playback.
                manager.timerScheduler.postDelayed(timer, 1000L);
            }
        }
    }

    @Override public boolean resume() {
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
            return player.resume();
        }
        return false;

    }

    @Override public void pause() {
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
                player.pause();
            }


    }

    @Override public boolean skipReverse() {
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
            return player.skipReverse();
        }
        return false;
    }

    @Override public boolean skipForward() {
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
            return player.skipForward();
        }
        return false;
    }

    @Override public boolean play(RecordedTalkBurst recordedTalkBurst) {
        // The burst is checked before the player lookup, so the check applies even when no service
        // is bound.
        CommonUtils.checkNotNullParam(recordedTalkBurst, "burst");
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
            return player.play(recordedTalkBurst);
        }
        return false;
    }

    @Override public void stop() {
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
            player.stop();
        }

    }

    /**
     * Does nothing when the service is unbound or has no manager. Otherwise it cancels the most
     * recently stored timerTask on the scheduler.
     */
    @Override public void release() {
        boolean isBound = ESChatServiceConnection.bound;
        ServiceBinder serviceBinder = null;
        if (isBound) {
            serviceBinder = ESChatServiceConnection.coreManager;
        }
        if (serviceBinder != null) {
            CoreServiceManager manager = serviceBinder.service.coreManager;
            if (manager != null) {
                manager.timerScheduler.cancel(timerTask);
            }
        }
    }

    @Override public AbstractCallEntry getSelectedContact() {
        return this.selectedContact;
    }

    @Override public void setSelectedContact(AbstractCallEntry abstractCallEntry) {
        this.selectedContact = abstractCallEntry;
    }

    @Override public void notifyContactSelected(AbstractCallEntry abstractCallEntry) {
        // Uses the same lookup chain as getPlayer, but reaches the recents manager instead of the
        // playback manager.
        CallHistoryStore recentsManager = null;
        boolean isBound = ESChatServiceConnection.bound;
        ServiceBinder serviceBinder = null;
        if (isBound) {
            serviceBinder = ESChatServiceConnection.coreManager;
        }
        if (serviceBinder != null) {
            CoreServiceManager manager = serviceBinder.service.coreManager;
            if (manager != null) {
                recentsManager = manager.recentsManager;
            }

        }

        if (recentsManager != null) {
            // Only the entry's timestamp is passed on, and the entry is read only when a recents
            // manager exists.
            recentsManager.onContactSelected(abstractCallEntry.timestamp);
        }
    }

    @Override public CallHistEntry getEntry() {
        return this.entry;
    }

    @Override public void setEntry(CallHistEntry callHistEntry) {
        this.entry = callHistEntry;
    }

    /**
     * A missing player deletes nothing.
     */
    @Override public void deleteRecording(CallHistEntry callHistEntry) {
        CallRecordingPlayer player = getPlayer();
        if (player != null) {
            player.deleteTalkBurstsForCall(callHistEntry);
        }
    }

    @Override public boolean hasRecordedTalkBursts(CallHistEntry callHistEntry) {
        boolean hasTalkBursts = false;
        // A null entry gives false without touching the service.
        if (callHistEntry != null) {
            CallRecordingPlayer player = getPlayer();
            if (player != null) {
                hasTalkBursts = player.hasRecordedTalkBursts(callHistEntry);
            }
        }
        return hasTalkBursts;
    }

    @Override public List<RecordedTalkBurst> getRecordedTalkBursts(CallHistEntry callHistoryEntry) {
        CommonUtils.checkNotNullParam(callHistoryEntry, "entry");
        CallRecordingPlayer player = getPlayer();
        List<RecordedTalkBurst> talkBursts = player != null ? player.getRecordedTalkBursts(callHistoryEntry) : null;
        // Kotlin's EmptyList replaces a null result or a missing player, so callers get a list
        // either way.
        return talkBursts != null ? talkBursts : EmptyList.INSTANCE;
    }

    @Override public int countFrames(List<? extends RecordedTalkBurst> talkBursts) {
        int totalFrames = 0;
        if (talkBursts != null) {
            // Sums totalFrames over the bursts; for bursts of 120 and 80 frames the result is 200,
            // and a null list gives 0.
            for (RecordedTalkBurst talkBurst : talkBursts) {
                totalFrames += talkBurst.totalFrames;
            }
        }
        return totalFrames;
    }

    /**
     * An inner class, so each task reads the enclosing player's callback.
     */
    public final class PlayBurstTimerTask extends AbstractEventBase {

        public RecordedTalkBurst burst;


        public PlayBurstTimerTask(RecordedTalkBurst burst) {
            CommonUtils.checkNotNullParam(TalkBurstPlayer.this, "this$0");
            this.burst = burst;
        }

        /**
         * Runs when the scheduler delay has elapsed and reads the callback at that moment, not at
         * scheduling time.
         */
        @Override public void expired() {
            RecordedTalkBurst burst = this.burst;
            TalkBurstPlayCallback play = callback;
            // A missing callback counts as a failure, so both a null callback and a false result
            // from play log a warning with the burst index.
            boolean status = play != null && play.play(burst);
            if (!status) {
                Debugger.w("CPBUC", CommonUtils.formatString("PlayBurstTimerTask fail play burst=", burst.index));
            }

        }

    }


}

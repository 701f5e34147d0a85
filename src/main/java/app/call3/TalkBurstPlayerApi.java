/*
 * Contract for playing back a call's recorded talk bursts: it controls a CallRecordingPlayer,
 * schedules a delayed burst, queries, counts and deletes recordings, and holds the selected call
 * entry and contact. TalkBurstPlayer implements it over the bound core service, and
 * TalkBurstPlayCallback receives delayed bursts when they are due.
 */
package app.call3;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

import java.util.List;

import app.audio3.CallRecordingPlayer;
import app.privaren.AbstractCallEntry;

public interface TalkBurstPlayerApi {
    void notifyContactSelected(AbstractCallEntry abstractCallEntry);

    boolean hasRecordedTalkBursts(CallHistEntry callHistEntry);

    List<RecordedTalkBurst> getRecordedTalkBursts(CallHistEntry callHistEntry);

    int countFrames(List<? extends RecordedTalkBurst> list);

    CallRecordingPlayer getPlayer();

    void setCallback(TalkBurstPlayCallback callback);

    void playBurstDelayed(RecordedTalkBurst recordedTalkBurst);

    boolean resume();

    void pause();

    boolean skipReverse();

    boolean skipForward();

    boolean play(RecordedTalkBurst recordedTalkBurst);

    void stop();

    void release();

    AbstractCallEntry getSelectedContact();

    void setSelectedContact(AbstractCallEntry abstractCallEntry);

    CallHistEntry getEntry();

    void setEntry(CallHistEntry callHistEntry);

    /**
     * Deletes the recorded talk bursts of the call.
     */
    void deleteRecording(CallHistEntry callHistEntry);
}

/*
 * Callback that is given a RecordedTalkBurst to play and returns a boolean result.
 */
package app.call3;

import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

public interface TalkBurstPlayCallback {
    boolean play(RecordedTalkBurst talkBurst);
}

/*
 * Mutable holder of a recorded talk burst with its offsets, position and state.
 */
package app.call3;

import com.milalia.eptt.jcommon.recording.RecordedTalkBurst;

public final class TalkBurstState {
    public RecordedTalkBurst burst;
    public int endOffset;
    public int position;
    public int startOffset;
    public int state;
}

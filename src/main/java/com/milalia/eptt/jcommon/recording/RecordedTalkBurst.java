package com.milalia.eptt.jcommon.recording;

import java.util.Date;
import java.util.Locale;

/**
 * One recorded talk burst of a call, read from its file name
 * (uuid-ts-userId-globalSequenceStart-totalFrames.opus) with the call's key and nonce.
 */
public class RecordedTalkBurst {

    public String uuid;
    /** Start of the burst in epoch seconds. */
    public long ts;
    public Date timestamp;
    public int userId;
    public int globalSequenceStart;
    public int totalFrames;
    public byte[] key;
    public byte[] nonce;
    /** Position of the burst in the call, in time order. */
    public int index;
    /** Frames of the call before this burst. */
    public int callFrameStart;
    public String username;
    public String firstName;
    public String lastName;
    public boolean isOriginator;
    /** Set when the burst failed to play. */
    public boolean error;

    public String getFilename() {
        return String.format(Locale.ROOT, "%s-%d-%d-%d-%d.opus", uuid, ts, userId, globalSequenceStart, totalFrames);
    }
}

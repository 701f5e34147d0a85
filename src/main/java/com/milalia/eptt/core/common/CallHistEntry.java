/*
 * Plain data record for one call-history item: call identity and type, direction and outcome
 * flags, timing, the originator and participant list, group fields, and voice-recorder identifiers
 * and key material. All fields are public and mutable with no validation, so callers fill and read
 * them directly.
 */
package com.milalia.eptt.core.common;

import java.util.UUID;

public class CallHistEntry {
    public static final class CallType {
        public static final int ADHOC = 0;
        public static final int GROUP = 1;
    }

    public int callid = 0;
    /**
     * Holds CallType.ADHOC (0) or CallType.GROUP (1); the default 0 reads as ADHOC.
     */
    public int callType = 0;        // CallType
    public int callAnswerType = 0;
    public boolean mobileOriginated = false;
    public boolean missed = false;
    public int endReason = 0;
    public int duration = 0;
    public long timestamp = 0;

    public static class Participant {
        public Participant(int userId, String uname, String fname, String lname) {
            this.userId = userId;
            username = uname;
            firstName = fname;
            lastName = lname;
        }

        public int userId;
        public String username;
        public String firstName;
        public String lastName;
    }

    public Participant originator = null;
    public java.util.List<Participant> participants = null;
    public int groupId = 0;
    public String groupName = null;

    public UUID voiceRecorderUuid;
    public byte[] voiceRecorderKey;
    public byte[] voiceRecorderNonce;
}

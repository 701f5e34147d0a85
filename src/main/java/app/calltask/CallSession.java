package app.calltask;

import com.milalia.eptt.core.common.CallHistEntry;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.Participant;

/**
 * What one call is about: built by the call manager for an invite of ours (and kept while the
 * invite waits for its Trying), or by the call for an incoming invite. It holds the target, the
 * participants with our own index, the flags the invite carried and the history entry saved when
 * the call ends.
 */
public final class CallSession {
    /** 0 private, 1 alert, 2 ad-hoc; 0 for group calls. */
    public int callType;
    public boolean active;
    public boolean group;
    public boolean adhoc;
    public boolean largeGroup;
    public boolean listenOnly;
    public boolean rxMessages;
    public boolean scocLapg;
    public int groupId;
    /** Group members loaded for a group invite while it waits for its Trying. */
    public GroupMemberList members;
    public String title;
    /** Our user id when we originated the call. */
    public int mode;

    public boolean emergency;
    public boolean emergencyRequest;
    public boolean emergencyActive;
    public boolean inviteFlag;
    public boolean reinvite;
    public int originatorId;
    public int dispatchCallerId = -1;

    public Participant[] participants;
    public int myIndex = -1;
    public int talkerIndex = -1;

    public boolean floorHeld;
    public boolean privateCall;
    public boolean held;

    /** The invite's sequence number, which its Trying carries back. */
    public int sequence;
    public int transactionId = -1;

    public CallHistEntry callHistEntry;
}

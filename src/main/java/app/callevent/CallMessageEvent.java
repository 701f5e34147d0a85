package app.callevent;

import com.milalia.eptt.core.common.Participant;

/**
 * A call that ended, for the tab screen to offer a message to the same callees: the group id of a
 * group call, or the participants of any other call.
 */
public final class CallMessageEvent {
    public final Participant[] participants;
    public final Integer groupId;

    public CallMessageEvent(Participant[] participants, Integer groupId) {
        this.participants = participants;
        this.groupId = groupId;
    }
}

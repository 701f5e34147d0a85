package app.callevent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.audio3.CallInfo;
import app.call3.GroupListController;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.Participant;

/**
 * An ended or cancelled call as the screens handle it: the end-of-call dialogs, snack bars and the
 * "send message" offer. Built for a cancelled call request by the originate controllers; call is
 * null there, and callType and mobileOriginated are 0 and false.
 */
public final class CallEndedEvent {
    public final boolean byMe;
    public final int reason;
    /** Whether the dialog or snack bar offers to send a message instead. */
    public final boolean sendMessage;
    public final boolean emergencyAutoRetry;
    public final boolean groupCall;
    /** The contacts the request named; the controllers replace it with their own selection. */
    public ArrayList<ContactList.Entry> contacts;
    public final GroupList.Entry groupEntry;
    public final ArrayList<Participant> participants;
    public final ContactListUseCase contactListUseCase;
    public final GroupListController groupListUseCase;
    public final CallInfo call;
    public final boolean canceled;
    /** The call's type and origin, as its end event carries them: an ended call's own session is cleared. */
    public final int callType;
    public final boolean mobileOriginated;

    public CallEndedEvent(boolean byMe, int reason, boolean sendMessage, boolean emergencyAutoRetry, boolean groupCall,
                          ArrayList<ContactList.Entry> contacts, GroupList.Entry groupEntry,
                          ArrayList<Participant> participants, ContactListUseCase contactListUseCase,
                          GroupListController groupListUseCase, CallInfo call, boolean canceled,
                          int callType, boolean mobileOriginated) {
        this.byMe = byMe;
        this.reason = reason;
        this.sendMessage = sendMessage;
        this.emergencyAutoRetry = emergencyAutoRetry;
        this.groupCall = groupCall;
        this.contacts = contacts;
        this.groupEntry = groupEntry;
        this.participants = participants;
        this.contactListUseCase = contactListUseCase;
        this.groupListUseCase = groupListUseCase;
        this.call = call;
        this.canceled = canceled;
        this.callType = callType;
        this.mobileOriginated = mobileOriginated;
    }

    /**
     * The one other party of the call, from the request's participants or else the call's; null
     * when there is none or more than one.
     */
    public final Participant getSingleParticipant() {
        List<Participant> list = participants;
        if (list == null && call != null) {
            Participant[] parts = call.getParticipants();
            list = parts != null ? Arrays.asList(parts) : null;
        }
        return list != null && list.size() == 1 ? list.get(0) : null;
    }

    @Override
    public final String toString() {
        return "CallEndedEvent(byMe=" + byMe + ", reason=" + reason + ", sendMessage=" + sendMessage
                + ", emergencyAutoRetry=" + emergencyAutoRetry + ", groupCall=" + groupCall + ", canceled=" + canceled
                + ", callType=" + callType + ", call=" + call + ")";
    }
}

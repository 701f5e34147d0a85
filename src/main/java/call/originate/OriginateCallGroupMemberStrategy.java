package call.originate;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.service.CoreServiceManager;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;

import app.audio3.ServiceBinder;
import app.call3.CoreFacade;
import app.callevent.CallEndedEvent;

/**
 * Originates an adhoc call to one selected group member or, when no member is selected, a call
 * through the group strategy. The channel strategy is only consulted in canStartCall.
 */
public final class OriginateCallGroupMemberStrategy extends BaseCallController {

    public final CoreFacade common;
    public final OriginateCallGroupStrategy groupUseCase;
    public final OriginateCallChannelStrategy channelUseCase;

    // used to determine if the call strategy is to create a group member call.
    // null denotes not creating a group member call.
    public GroupMemberList.Entry selectedMember;

    // the last non-null selected member, used when building the call request
    public GroupMemberList.Entry lastSelectedMember;

    public OriginateCallGroupMemberStrategy(CoreFacade common, OriginateCallGroupStrategy orgCallGrpUsc, OriginateCallChannelStrategy orgCallChlUsc) {
        super();
        this.common = common;
        this.groupUseCase = orgCallGrpUsc;
        this.channelUseCase = orgCallChlUsc;
    }

    @Override
    public CallEndedEvent createCallRequest(boolean isCallEstablished, int appTransId, boolean isScan, int[] entryIds, int useCaseId) {
        // The request always carries exactly one entry. If no member was ever selected, that entry
        // is a fresh ContactList.Entry with no id or username assigned. A null username keeps the
        // entry's default.
        final CallEndedEvent request = super.createCallRequest(isCallEstablished, appTransId, isScan, entryIds, useCaseId);
        final var entryList = new ArrayList<ContactList.Entry>();
        ContactList.Entry member = new ContactList.Entry();
        if (lastSelectedMember != null) {
            member.id = lastSelectedMember.userId;
            if (lastSelectedMember.username != null) {
                member.username = lastSelectedMember.username;
            }
        }
        entryList.add(member);
        request.contacts = entryList;
        return request;
    }


    /**
     * determines if the group member strategy can make a call to a group member or the channel/group strategy to be able to start a call to a channel or group.
     * Checks if there is a non null selected member, and if the selected member is a receiving.
     * If it is not a receiving member then check if it is target for either the group or channel strategy,
     * depending on FK_SHOW_CHANNELS, otherwise call super.canStartCall().
     */
    @Override
    public boolean canStartCall() {
        // Evaluated left to right and stops at the first true. canShowChannels decides whether the
        // group strategy or the channel strategy is asked; the other is never consulted.
        return (selectedMember != null && selectedMember.isReceiver) || (!common.canShowChannels() && groupUseCase.canStartCall()) || (common.canShowChannels() && channelUseCase.canStartCall()) || super.canStartCall();
    }

    @Override
    public boolean isPttPressable() {
        // True as soon as a member is selected, whatever its isReceiver flag, although
        // canStartCall needs isReceiver.
        return selectedMember != null || groupUseCase.isPttPressable() || super.isPttPressable() ;
    }


    /**
     * determines the strategy to use when making a call to a group member or the group use case
     * to determine the call to a group.
     *
     * If there is a selected member an adhoc call to that member is originated and the
     * selected member is cleared.
     * If not then a call to the selected group is originated through the group strategy.
     */
    @Override
    public boolean originateCallToSelectedEntries(){
        if (selectedMember != null) {
            Debugger.i("OCGM", " we are making calls to a group member");
            final GroupMemberList.Entry originatedMember = selectedMember;
            if (originatedMember != null) {
                Debugger.s("OCGM", " start call to selected group members " + (originatedMember == null ? null : originatedMember.username));
                getCallManager();
                // If the service is unbound or has no binder or call handler, no call is made. The
                // member is still cleared and true is still returned.
                if (ESChatServiceConnection.bound) {
                    final ServiceBinder binder = ESChatServiceConnection.coreManager;
                    if (binder != null) {
                        final CoreServiceManager callHandler = binder.service.coreManager;
                        if (callHandler != null) {
                            Debugger.i("CMUC", "originateGroupListMemberAdhocCall");
                            callHandler.callManager.originateAdhocCallById(originatedMember.userId, originatedMember.username);
                        }
                    }
                }
                // lastSelectedMember keeps this member, so a later createCallRequest still names
                // it.
                setSelectedMember(null);
            }
            return true;
        } else {
            Debugger.s("OCGM", " start call to selected group  " + groupUseCase.selectedGroup);
            return groupUseCase.originateCallToSelectedEntries();
        }
    }

    /**
     * determines the use case to start a call: the group member use case or the group strategy,
     * each only when canCallMembers() is true, otherwise the super class.
     */
    @Override
    public boolean startCall(){
        // With no member selected, the first clause already runs the group strategy. If that
        // returns false, the group strategy is called a second time before super.startCall.
        return (canCallMembers() && originateCallToSelectedEntries())
                || (canCallMembers() && groupUseCase.originateCallToSelectedEntries())
                || super.startCall();
    }

    /**
     * determine if a call to a group member can originate: when FK_SHOW_CHANNELS can be used,
     * or otherwise when the remote audio is not on.
     */
    public boolean canCallMembers() {
        // Same as canShowChannels() || !isRemoteAudioOn(). Remote audio is only checked when
        // FK_SHOW_CHANNELS cannot be used.
        return common.canShowChannels() || !common.canShowChannels() && !getCallManager().isRemoteAudioOn();
    }

    /**
     * sets the selected member; a non null member is also kept as the last selected member.
     */
    public void setSelectedMember(GroupMemberList.Entry member) {
        this.selectedMember = member;
        if (member != null) {
            this.lastSelectedMember = member;
        }
    }

    /**
     * toString
     * @return "OCGM"
     */
    @NonNull
    @Override
    public String toString() {
        return "OCGM";
    }

}

/*
 * Observer for the group members screen with two roles chosen by variant. Variant 0 pushes a new
 * member list into the adapter and records it as the visible members. Any other value reacts to
 * in-call screen state and decides where to navigate once a call is in progress. The fragment's
 * pendingFlag makes the first InCall update take the detailed path, while later InCall updates
 * navigate only when channels can be shown.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.callevent.InCallScreenState;
import app.contacts.GroupMemberAdapter;
import app.navigation.CallNavigator;
import app.util.CommonUtils;

import com.milalia.eptt.android.fragment.GroupMembersFragment;
import com.milalia.eptt.android.model.UiCallState;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.core.common.List;

import java.util.ArrayList;
import java.util.Objects;

public final class GroupMembersAndCallObserver implements Observer {
    public final int variant;
    public final GroupMembersFragment fragment;

    public GroupMembersAndCallObserver(GroupMembersFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        Integer num = null;
        switch (this.variant) {
            case 0:
                GroupMembersFragment fragment = this.fragment;
                // obj is cast to ArrayList, so any other list type fails here. The same reference
                // goes to the adapter and into visibleMembers.
                ArrayList grpMembers = (ArrayList) obj;
                Objects.requireNonNull(GroupMembersFragment.Companion);
                CommonUtils.checkNotNullParam(fragment, "this$0");
                GroupMemberAdapter groupMemberAdapter = fragment.membersAdapter;
                if (groupMemberAdapter != null) {
                    CommonUtils.checkNotNullWithMessage(grpMembers, "grpMembers");
                    groupMemberAdapter.setEntries(grpMembers, fragment.getCommonUsc());
                    fragment.visibleMembers = grpMembers;
                    return;
                }
                // Reached only before membersAdapter exists; throw null ensures the observer never
                // continues past this point.
                CommonUtils.throwUninitialized("membersAdapter");
                throw null;
            default:
                GroupMembersFragment fragment2 = this.fragment;
                InCallScreenState callState = (InCallScreenState) obj;
                Objects.requireNonNull(GroupMembersFragment.Companion);
                CommonUtils.checkNotNullParam(fragment2, "this$0");
                // First InCall update while channels can be shown. pendingFlag is set before any
                // navigation, so a repeated update falls to the last branch instead.
                if (fragment2.getCommonUsc().canShowChannels() && !fragment2.pendingFlag && callState.uiCallState == UiCallState.InCall) {
                    fragment2.pendingFlag = true;
                    if (callState.call.isGroup()) {
                        List.Entry grpEntry = callState.call.getGroupEntry();
                        Integer valueOf = grpEntry == null ? null : Integer.valueOf(grpEntry.id);
                        List.Entry entry = fragment2.currentGroup;
                        // Compares the call's group id with the screen's current group id. For
                        // example, ids 7 and 7 go to channel mode, while 7 and 9 fall through to
                        // the call-type checks below.
                        if (CommonUtils.equalsNullable(valueOf, entry != null ? Integer.valueOf(entry.id) : num)) {
                            fragment2.getInCallScreenNav().navToChannelModeInCall(true);
                            return;
                        }
                    }
                    // Call type 0 navigates only while the members view state is showing, and type
                    // 1 goes to the channel list whenever connected. Other types or unconnected
                    // calls only set the flag.
                    if (callState.call.getCallType() == 0 && callState.call.isConnected() && CommonUtils.equalsNullable(fragment2.getCallViewModel().getViewState().getValue(), ViewState.GroupMembersViewState.INSTANCE)) {
                        fragment2.getInCallScreenNav().navToChannelModeInCall(true);
                    } else if (callState.call.getCallType() == 1 && callState.call.isConnected()) {
                        CallNavigator.navigateToChannelList(fragment2.getInCallScreenNav(), false, 0, true, false, 11);
                    }
                } else if (!fragment2.getCommonUsc().canShowChannels() && !fragment2.pendingFlag && callState.uiCallState == UiCallState.InCall) {
                    fragment2.pendingFlag = true;
                    fragment2.getInCallScreenNav().setCallStartedFromMembers(true);
                } else if (fragment2.getCommonUsc().canShowChannels() && callState.uiCallState == UiCallState.InCall) {
                    CallNavigator inCallScreenNav = fragment2.getInCallScreenNav();
                    inCallScreenNav.setCallStartedFromMembers(true);
                    inCallScreenNav.navToChannelModeInCall(true);
                }
                return;
        }
    }
}

/*
 * Observer for the group members screen. Variant 0 renders UiState updates, and any other value
 * handles an originating alert call by moving to the channel list and raising the alert-call
 * dialog. In the UiState branch, Empty, ErrorState and BoolState each update one part of the
 * screen, and any other state is ignored.
 */
package app.fragment.observers;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.binding.SwipeListBinding;
import app.contacts.GroupMemberAdapter;
import app.navigation.CallNavigator;
import app.ui2.AlertCallDialogEvent;
import app.ui2.GroupMemberAlertCallEvent;
import app.util.CommonUtils;
import app.viewmodel.UiState;

import com.milalia.eptt.android.fragment.GroupMembersFragment;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

public final class GroupMembersStateObserver implements Observer {
    public final int variant;
    public final GroupMembersFragment fragment;

    public GroupMembersStateObserver(GroupMembersFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.variant) {
            case 0:
                GroupMembersFragment fragment = this.fragment;
                UiState uiState = (UiState) obj;
                Objects.requireNonNull(GroupMembersFragment.Companion);
                CommonUtils.checkNotNullParam(fragment, "this$0");
                if (uiState instanceof UiState.Empty) {
                    GroupMemberAdapter groupMemberAdapter = fragment.membersAdapter;
                    if (groupMemberAdapter != null) {
                        // Empty clears the members marked for deletion; the shown rows stay until
                        // the next member list is diffed against them.
                        groupMemberAdapter.groupMembers.clear();
                    } else {
                        CommonUtils.throwUninitialized("membersAdapter");
                        throw null;
                    }
                } else if (uiState instanceof UiState.ErrorState) {
                    UiState.ErrorState errorState = (UiState.ErrorState) uiState;
                    int errorIntId = errorState.errorResId;
                    // For errorResId 14 the message id is resolved through getErrorInfo instead of
                    // being used directly. Without a context it becomes 0, which skips the
                    // message.
                    if (errorIntId == 14) {
                        Context context = fragment.getContext();
                        if (context == null) {
                            errorIntId = 0;
                        } else {
                            errorIntId = CommonUtils.getErrorInfo(context, errorState.errorResId).messageResId;
                        }
                    }
                    // Zero means no message, so both the message and the group view reset are
                    // skipped.
                    if (errorIntId != 0) {
                        // A missing string resource is logged and does not stop the group view
                        // reset below.
                        try {
                            String string = fragment.getString(errorIntId);
                            CommonUtils.checkNotNullWithMessage(string, "getString(errorIntId)");
                            fragment.showMessage(string, 0);
                        } catch (Resources.NotFoundException ex) {
                            Debugger.e("GMF", "Failed to show presence failure toast at group member screen", ex);
                        }
                        // The group view is reset only when channels can be shown; otherwise only
                        // the message appears.
                        if (fragment.getCommonUsc().canShowChannels()) {
                            fragment.resetGroupView();
                        }
                    }
                } else if (uiState instanceof UiState.BoolState) {
                    SwipeListBinding swipeListBinding = fragment.grpMemberBinding;
                    if (swipeListBinding != null) {
                        TextView textView = swipeListBinding.footerView;
                        CommonUtils.checkNotNullWithMessage(textView, "grpMemberBinding.txtLoadingGrpMembers");
                        // BoolState.enabled drives the loading footer directly: true shows it and
                        // false hides it.
                        CommonUtils.setVisibleOrGone(textView, ((UiState.BoolState) uiState).enabled);
                    } else {
                        CommonUtils.throwUninitialized("grpMemberBinding");
                        throw null;
                    }
                }
                return;
            default:
                GroupMembersFragment fragment2 = this.fragment;
                GroupMemberAlertCallEvent callEvent = (GroupMemberAlertCallEvent) obj;
                Objects.requireNonNull(GroupMembersFragment.Companion);
                CommonUtils.checkNotNullParam(fragment2, "this$0");
                // Uses the same channel-list navigation arguments as GroupMembersAndCallObserver.
                // The dialog event is then published with setValue, which LiveData requires on the
                // main thread.
                CallNavigator.navigateToChannelList(fragment2.getInCallScreenNav(), false, 0, true, false, 11);
                fragment2.getCallViewModel().alertDialogEvent.setValue(new AlertCallDialogEvent.OriginatingAlertCallDialog(callEvent.alertCall));
                // The view model's loading flag is cleared only after the alert call has been
                // handed to the dialog event.
                fragment2.getCallViewModel().isLoading = false;
                return;
        }
    }
}

/*
 * Updates the group members screen from two observed values chosen by switchId. A value of 0
 * writes a group description's name and type into the header and subtitle. Any other value empties
 * the members adapter's member and selection lists when the view state changes. Both branches need
 * the fragment's binding or adapter to be set before the observer fires; otherwise
 * throwUninitialized is called.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.binding.SwipeListBinding;
import app.contacts.GroupMemberAdapter;
import app.viewmodel.GroupDesc;
import app.util.CommonUtils;

import com.milalia.eptt.android.fragment.GroupMembersFragment;
import com.milalia.eptt.android.viewState.ViewState;

public final class GroupMembersObserver implements Observer {
    public final GroupMembersFragment fragment;
    public final int switchId;

    public GroupMembersObserver(GroupMembersFragment fragment, int switchId) {
        this.switchId = switchId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {

        switch (switchId) {
            case 0: {
                final GroupMembersFragment this_ = this.fragment;
                final var desc = (GroupDesc) obj;
                SwipeListBinding grpMemberBinding1 = this_.grpMemberBinding;
                if (grpMemberBinding1 != null) {
                    grpMemberBinding1.headerView.setText(desc.groupName);
                    grpMemberBinding1.subtitleView.setText(desc.groupType);
                } else {
                    CommonUtils.throwUninitialized("grpMemberBinding");
                    throw null;
                }
                return;
            }
            default: {
                final GroupMembersFragment this_ = this.fragment;
                final var state = (ViewState) obj;
                // Nothing is cleared when the incoming state equals the current one according to
                // equalsNullable, so repeated emissions of the same state keep the members and
                // selections.
                if (!CommonUtils.equalsNullable(state, this_.getViewState())) {
                    GroupMemberAdapter groupMemberAdapter = this_.membersAdapter;
                    if (groupMemberAdapter == null) {
                        CommonUtils.throwUninitialized("membersAdapter");
                        throw null;
                    }
                    groupMemberAdapter.groupMembers.clear();
                    groupMemberAdapter.selectedMembers.clear();
                }
                return;
            }
        }
    }
}

/*
 * Observer for group entries on the members screen. Variant 0 takes the selected group, logs its
 * name and stores it both in the currentGroup field and through setCurrentGroup. Any other value
 * redraws the group icon background when the group's presence changes, skipping null entries.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.binding.SwipeListBinding;
import app.util.CommonUtils;

import com.milalia.eptt.android.fragment.GroupMembersFragment;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

public final class GroupObserver implements Observer {
    public final int variant;
    public final GroupMembersFragment fragment;

    public GroupObserver(GroupMembersFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.variant) {
            case 0:
                GroupMembersFragment fragment = this.fragment;
                // Unlike the presence branch, this one reads groupEntry.name without a null check,
                // so this variant's LiveData must not emit null.
                GroupList.Entry groupEntry = (GroupList.Entry) obj;
                Objects.requireNonNull(GroupMembersFragment.Companion);
                CommonUtils.checkNotNullParam(fragment, "this$0");
                Debugger.s("GMF", CommonUtils.formatString(" the group entry passed here is ", groupEntry.name));
                // This field is the one GroupMembersAndCallObserver compares an incoming group
                // call's id against.
                fragment.currentGroup = groupEntry;
                fragment.setCurrentGroup(groupEntry);
                return;
            default:
                GroupMembersFragment fragment2 = this.fragment;
                GroupList.Entry groupEntry2 = (GroupList.Entry) obj;
                Objects.requireNonNull(GroupMembersFragment.Companion);
                CommonUtils.checkNotNullParam(fragment2, "this$0");
                if (groupEntry2 != null) {
                    Debugger.i("GMF", new StringBuilder(" observeGroupPresenceState : new group presence state : ").append(groupEntry2.presence).append(' ').toString());
                    SwipeListBinding swipeListBinding = fragment2.grpMemberBinding;
                    if (swipeListBinding != null) {
                        // getIconBackground receives the whole entry, not just the presence that
                        // is logged. The binding must already exist, or throwUninitialized and
                        // throw null end the call.
                        swipeListBinding.iconView.setBackground(fragment2.grpMemberUtilImpl.getIconBackground(groupEntry2));
                    } else {
                        CommonUtils.throwUninitialized("grpMemberBinding");
                        throw null;
                    }
                }
                return;
        }
    }
}

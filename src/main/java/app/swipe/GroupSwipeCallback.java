/*
 * Makes group list rows swipeable to the left, except large groups. After a swipe it tells the
 * listener and then opens either the in-call screen or the group members screen. getMovementFlags
 * and onSwiped both look up the row's GroupList.Entry through groupListAdapter, which has to be
 * assigned first; while it is null, every row's flags are 0. AppUtils.isEntryInActiveCall on the
 * entry decides which screen opens.
 */
package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.layout.AppUtils;
import app.navigation.CallNavigator;
import app.navigation.ViewPagerManagerApi;

import com.milalia.eptt.android.adapter.GroupListAdapter;
import com.milalia.eptt.android.managers.FragmentTypeEnum;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.jcommon.Debugger;

public final class GroupSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final ViewPagerManagerApi viewPagerManager;
    public final CallNavigator inCallNav;
    public GroupListAdapter groupListAdapter;
    public GroupSwipeListener listener;

    public GroupSwipeCallback(ViewPagerManagerApi vpm, CallNavigator inCallNav) {
        super(0, ItemTouchHelper.LEFT);
        this.viewPagerManager = vpm;
        this.inCallNav = inCallNav;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int pos = viewHolder.getAdapterPosition();
        GroupListAdapter gAdapter = groupListAdapter;
        // A null adapter and a null entry at the position both end in 0, which disables the swipe.
        GroupList.Entry group = gAdapter == null ? null : gAdapter.getEntry(pos);
        Debugger.s("GLSWL", "getMovementFlags pos=" + pos + " group=" + (group == null ? null : group.name)
                + " largeGroup=" + (group == null ? null : group.largeGroup));
        // For example, an entry with largeGroup true returns 0 even though the constructor enabled
        // LEFT.
        if (group != null && !group.largeGroup) {
            return super.getMovementFlags(recyclerView, viewHolder);
        }
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        if (direction == ItemTouchHelper.LEFT) {
            GroupListAdapter gAdapter = groupListAdapter;
            if (gAdapter != null) {
                GroupList.Entry group = gAdapter.getEntry(pos);
                // The listener is notified before navigation, and only when the entry is not null.
                if (group != null) {
                    GroupSwipeListener l = listener;
                    if (l != null) l.onGroupSwiped(group);
                }

                Debugger.s("GLSWL", "onSwiped group=" + (group == null ? null : group.name));
                if (group != null) {
                    if (AppUtils.isEntryInActiveCall(group)) {
                        // A group in an active call skips the pager and goes to the in-call screen
                        // through CallNavigator.
                        inCallNav.navToInCallFromIncomingCall(false, true);
                    } else {
                        ViewPagerManagerApi vm = viewPagerManager;
                        // Any other group keeps the pager's current tab and shows the group
                        // members fragment.
                        ViewPagerManagerApi.Defaults.showFragment(vm, 1, vm.getCurrentTab(), FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT, false, 8, null);
                    }
                }
            }
        }
    }
}

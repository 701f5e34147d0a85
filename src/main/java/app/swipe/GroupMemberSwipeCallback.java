/*
 * Lets member list rows be swiped left to notify a listener and then leave for the channel list or
 * the group members screen. Every row uses the LEFT swipe set in the constructor. The destination
 * tab and fragment come from CoreFacade feature checks, not from the row that was swiped.
 */
package app.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.ViewPagerManagerApi;
import app.call3.CoreFacade;

import com.milalia.eptt.android.managers.FragmentTypeEnum;
import com.milalia.eptt.android.managers.ViewPagerManager;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;

public final class GroupMemberSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public final ViewPagerManager viewPagerManager;
    public final CoreFacade commonUseCase;
    /**
     * This listener is optional; when it is null, the swipe still navigates.
     */
    public SwipeLeftListener listener;

    public GroupMemberSwipeCallback(ViewPagerManager vpm, CoreFacade commonUseCase) {
        super(0, ItemTouchHelper.LEFT);
        this.viewPagerManager = vpm;
        this.commonUseCase = commonUseCase;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (direction == ItemTouchHelper.LEFT) {
            Debugger.i("GMLSCB", " user swiped to the left ");
            SwipeLeftListener l = listener;
            // The listener is notified before the pager changes.
            if (l != null) l.onSwipedLeft();
            ViewPagerManager vm = viewPagerManager;
            // The tab comes only from FK_SHOW_CONTACTS, never from the tab shown now.
            int currentTab = commonUseCase.isFeatureEnabled(FeatureKey.FK_SHOW_CONTACTS) ? 1 : 0;
            // The screen chosen depends on canShowChannels and not on which member row was swiped.
            ViewPagerManagerApi.Defaults.showFragment(vm, 1, currentTab, commonUseCase.canShowChannels() ? FragmentTypeEnum.CHANNEL_LIST_FRAGMENT : FragmentTypeEnum.GROUP_MEMBERS_FRAGMENT, false, 8, null);
        }
    }
}

/*
 * Observes a channel-list LiveData in one of two modes chosen by kind. With a non-zero kind the
 * value is a search string that may start a group search on the list manager. With kind 0 the
 * value is a map of channels: the channels are put into the user's saved order, and that saved id
 * list is rebuilt in place in the view model. Then emergency channels are dropped if the adapter
 * hides them, the rest are copied, optionally sorted by number, and submitted to the adapter.
 * Last, the three user-sort menu items are shown or hidden.
 */
package app.fragment.observers;

import kotlin.collections.CollectionsKt;
import android.view.MenuItem;

import androidx.lifecycle.Observer;

import app.contacts.ChannelComparator;
import app.layout.AppUtils;
import app.ui2.ChannelNumberAscComparator;
import app.util.CommonUtils;
import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.fragment.ChannelListFragment;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One class serves both observers; the kind passed to the constructor fixes which branch onChanged
 * takes and what type it casts the value to.
 */
public final class ChannelListObserver implements Observer {
    /**
     * 0 means the value is a Map of channels; any other value means it is a search String.
     */
    public final int kind;
    public final ChannelListFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        if (this.kind != 0) {
            ChannelListFragment channelListFragment = this.fragment;
            String str = (String) obj;
            ChannelListFragment.Companion companion = ChannelListFragment.Companion;
            CommonUtils.checkNotNullParam(channelListFragment, "this$0");
            Configuration configuration = channelListFragment.configuration;
            // Searches only during a call, with a non-empty query, FK_ALLOW_LM_GROUPS set, and either
            // more than two characters or a pending forced search. For example, "ab" waits unless
            // forceSearch is set, while "abc" searches.
            if (configuration != null && channelListFragment.isCallInProgress() && (str == null || str.length() == 0) ^ true && configuration.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS] && (str.length() > 2 || channelListFragment.getChannelListViewModel().getFilterUseCase().submitted)) {
                // The submitted flag is cleared after searching, so a later short query waits
                // again until a new forced search is requested.
                channelListFragment.getListManagerViewModel().searchGroups(str);
                channelListFragment.getChannelListViewModel().getFilterUseCase().submitted = false;
                return;
            }
            return;
        }
        ChannelListFragment channelListFragment2 = this.fragment;
        Map map = (Map) obj;
        ChannelListFragment.Companion companion2 = ChannelListFragment.Companion;
        CommonUtils.checkNotNullParam(channelListFragment2, "this$0");
        if (map != null) {
            // Only the map's values are used, and they are copied into a new list that the
            // following steps reorder freely.
            List channels = CollectionsKt.toMutableList(map.values());
            // The saved order is a list of channel ids; when it is null the reordering is skipped
            // and channels keep the map's iteration order.
            List<Integer> value = channelListFragment2.getChannelListViewModel().getUserSortList().getValue();
            if (value != null) {
                try {
                    // Sorting by channel number first gives a fixed baseline, so the id list built
                    // below and the unsaved ids come out in number order.
                    if (((ArrayList) channels).size() > 1) {
                        CollectionsKt.sortWith(channels, new ChannelNumberAscComparator<>());
                    }
                    // With fewer than two channels or fewer than two saved ids there is nothing to
                    // reorder, and the saved list is cleared instead.
                    if (((ArrayList) channels).size() >= 2 && value.size() >= 2) {
                        AppUtils.handleDeletedChannels(value, channels);
                        // The capacity hint is the channel count, falling back to 10.
                        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(channels, 10));
                        Iterator it = channels.iterator();
                        while (it.hasNext()) {
                            arrayList.add(Integer.valueOf(((ESChatChannel) it.next()).entry.id));
                        }
                        // linkedList is the working copy of the saved order, linkedList2 holds the
                        // current ids in number order, and linkedList3 collects ids that have no
                        // saved position yet.
                        LinkedList linkedList = new LinkedList();
                        linkedList.addAll(value);
                        LinkedList linkedList2 = new LinkedList();
                        linkedList2.addAll(arrayList);
                        LinkedList linkedList3 = new LinkedList();
                        ArrayList unsavedIds = new ArrayList();
                        // For example, saved ids [5, 2] and channels [2, 5, 7] give unsaved ids
                        // [7].
                        for (Object next : arrayList) {
                            if (!value.contains(Integer.valueOf(((Number) next).intValue()))) {
                                unsavedIds.add(next);
                            }
                        }
                        linkedList3.addAll(unsavedIds);
                        Iterator unsavedIdIterator = linkedList3.iterator();
                        // Each unsaved id is handed to insertNewItem in number order, together
                        // with the current ids and the working order, which is what gets written
                        // back below.
                        while (unsavedIdIterator.hasNext()) {
                            AppUtils.insertNewItem(linkedList2, ((Number) unsavedIdIterator.next()).intValue(), linkedList);
                        }
                        Iterator pinnedIterator = channels.iterator();
                        Object pinnedMatch;
                        // Linear search for the first channel whose entry id is -3; pinnedMatch is
                        // null when there is none.
                        while (true) {
                            if (!pinnedIterator.hasNext()) {
                                pinnedMatch = null;
                                break;
                            }
                            pinnedMatch = pinnedIterator.next();
                            if (((ESChatChannel) pinnedMatch).entry.id == -3) {
                                break;
                            }
                        }
                        // The channel with id -3 always goes to the top of the sort order
                        ESChatChannel eSChatChannel = (ESChatChannel) pinnedMatch;
                        Integer num = null;
                        com.milalia.eptt.core.common.List.Entry entry;
                        if (!(eSChatChannel == null || (entry = eSChatChannel.entry) == null)) {
                            num = Integer.valueOf(entry.id);
                        }
                        if (num != null) {
                            int intValue = num.intValue();
                            // Removing before inserting at the front keeps the id from appearing
                            // twice; if it was not in the order it is simply added.
                            linkedList.remove(Integer.valueOf(intValue));
                            linkedList.add(0, Integer.valueOf(intValue));
                        }
                        // The view model's list object is cleared and refilled rather than
                        // replaced, so holders of that same list see the new order.
                        value.clear();
                        int index = 0;
                        // For each id in the working order, the id is written to the saved list at
                        // its index and the matching channel is moved to that index. Example:
                        // order [7, 5, 2] with channels [2, 5, 7] gives [7, 2, 5], then [7, 5, 2],
                        // and the last step changes nothing.
                        for (Object savedId : linkedList) {
                            int nextIndex = index + 1;
                            // index only goes negative on int overflow, which is reported as an index
                            // overflow.
                            if (index >= 0) {
                                int channelId = ((Number) savedId).intValue();
                                value.add(index, Integer.valueOf(channelId));
                                Iterator channelIterator = channels.iterator();
                                Object match;
                                while (true) {
                                    if (!channelIterator.hasNext()) {
                                        match = null;
                                        break;
                                    }
                                    match = channelIterator.next();
                                    if (((ESChatChannel) match).entry.id == channelId) {
                                        break;
                                    }
                                }
                                ESChatChannel savedChannel = (ESChatChannel) match;
                                // An id with no current channel is still kept in the saved list
                                // but moves nothing.
                                if (savedChannel != null) {
                                    channels.remove(savedChannel);
                                    channels.add(index, savedChannel);
                                }
                                index = nextIndex;
                            } else {
                                AppUtils.throwIndexOverflow();
                                throw null;
                            }
                        }
                    } else {
                        value.clear();
                    }
                } catch (Exception e) {
                    Debugger.e("USU", CommonUtils.concat("buildUserSortList exception= ", e.getStackTrace()));
                }
            }
            ChannelListAdapter channelListAdapter = channelListFragment2.viewAdapter;
            if (channelListAdapter == null) {
                // The throw null ends the method here even if throwUninitialized were to return.
                CommonUtils.throwUninitialized("viewAdapter");
                throw null;
            }
            ArrayList displayedChannels = new ArrayList();
            // When the adapter hides filtered items, channels with emergencyFlag set are left out
            // of the displayed list.
            if (channelListAdapter.getFilterHidden()) {
                ArrayList nonEmergencyChannels = new ArrayList();
                for (Object channel : channels) {
                    if (!((ESChatChannel) channel).emergencyFlag) {
                        nonEmergencyChannels.add(channel);
                    }
                }
                Iterator nonEmergencyIterator = nonEmergencyChannels.iterator();
                while (nonEmergencyIterator.hasNext()) {
                    // The adapter receives each channel's copy() result, not the channel objects
                    // reordered above.
                    displayedChannels.add(((ESChatChannel) nonEmergencyIterator.next()).copy());
                }
            } else {
                Iterator allChannelsIterator = channels.iterator();
                while (allChannelsIterator.hasNext()) {
                    displayedChannels.add(((ESChatChannel) allChannelsIterator.next()).copy());
                }
            }
            // Sorting by number is applied after the user order, so when enabled it overrides that
            // order.
            if (channelListAdapter.getSortByNumber() && displayedChannels.size() > 1) {
                CollectionsKt.sortWith(displayedChannels, new ChannelComparator<>());
            }
            // The adapter's current entries are passed along with the new list.
            channelListAdapter.submitList(channelListAdapter.getEntries(), displayedChannels);
            // This counts channels in the original map, before emergency channels are filtered
            // out, so hidden channels still count toward enabling sorting.
            boolean z = map.size() > 1;
            MenuItem menuItem = channelListFragment2.userSortEnableMenuItem;
            if (menuItem != null) {
                MenuItem searchView = channelListFragment2.searchMenuItem;
                // The enable item shows only when the search item exists and is collapsed, there
                // are at least two channels, and sort mode is off. Reset and Done show only in
                // sort mode, so the enable item is never visible together with them.
                menuItem.setVisible((searchView != null && !searchView.isActionViewExpanded()) && z && !channelListFragment2.userSortMode);
            }
            MenuItem resetItem = channelListFragment2.userSortResetMenuItem;
            if (resetItem != null) {
                resetItem.setVisible(z && channelListFragment2.userSortMode);
            }
            MenuItem doneItem = channelListFragment2.userSortDoneMenuItem;
            if (doneItem != null) {
                doneItem.setVisible(z && channelListFragment2.userSortMode);
            }
        }
    }

    public ChannelListObserver(ChannelListFragment channelListFragment, int i) {
        this.kind = i;
        this.fragment = channelListFragment;
    }
}

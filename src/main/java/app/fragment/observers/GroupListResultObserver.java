/*
 * Reacts to list management results and channel selector events for the group list screen, with
 * switchId picking the branch. A value of 0 turns a search result array into group entries in the
 * view model's filter use case and refreshes the groups, or else shows a no-results message. Any
 * other value applies channel selector events to the adapter and the call view model. Both search
 * outcomes take effect only while the fragment reports a call in progress, so results arriving at
 * other times are dropped without notice.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.fragment.GroupListFragment;
import com.milalia.eptt.android.viewmodel.GroupListViewModel;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.ListManagementResponse;
import com.milalia.eptt.jcommon.Debugger;
import com.syscom.eptt.android.R;

import app.call3.GroupSearchController;
import kotlin.collections.ArraysKt;
import app.viewmodel.ChannelSelectorState;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class GroupListResultObserver implements Observer {
    public final GroupListFragment fragment;
    public final int switchId;

    public GroupListResultObserver(GroupListFragment fragment, int switchId) {
        this.switchId = switchId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {

        switch (switchId) {
            case 0: {
                final GroupListFragment this_ = this.fragment;
                final var result = (ListManagementResponse.LmEntry[]) obj;
                // A null array and an empty array are treated the same way; both take the
                // no-results path.
                boolean z = result != null && result.length != 0;
                if (z && this_.isCallInProgress()) {

                    ArrayList groups = new ArrayList<>();
                    ArraysKt.toCollection(result, groups);

                    GroupListViewModel groupListViewModel = this_.getViewModel();
                    GroupSearchController groupFilterUseCase = groupListViewModel.getGroupFilterUseCase();
                    // Each LmEntry becomes a new GroupList.Entry that carries only its name and
                    // id. The filter use case's entries are cleared and then replaced by the
                    // converted list, so each search discards the previous one. For example, two
                    // results replace whatever groups were there with exactly those two before
                    // refreshGroups runs.
                    ArrayList entries = new ArrayList<>();
                    groupFilterUseCase.groupEntries.clear();
                    for (ListManagementResponse.LmEntry group : (ArrayList<ListManagementResponse.LmEntry>) groups) {
                        GroupList.Entry entry = new GroupList.Entry();
                        entry.name = group.name;
                        entry.id = group.id;
                        entries.add(entry);
                    }
                    groupFilterUseCase.groupEntries.addAll(entries);
                    groupListViewModel.refreshGroups();
                } else {
                    if (this_.isCallInProgress()) {
                        String message = this_.getString(R.string.no_search_results);
                        this_.showMessage(message, 0);
                    }
                }
                return;
            }
            default: {
                final GroupListFragment this_ = this.fragment;
                final var event = (ChannelSelectorState) obj;
                Debugger.i("GLF", CommonUtils.formatString("observeClassicGroupChannelSelectorEvents event=", event));
                // AttachedState sets the adapter's attached flag. ChannelSelected records the
                // group in the call view model and then selects it in the adapter.
                // InvalidSelection puts the rejected channel into the invalid_channel_selection
                // message. Any other event type is only logged.
                if (event instanceof ChannelSelectorState.AttachedState) {
                    this_.getViewAdapter().setCsmAttached(((ChannelSelectorState.AttachedState) event).isAttached);
                } else if (event instanceof ChannelSelectorState.ChannelSelected) {
                    this_.getCallViewModel().addSelectedEntry(((ChannelSelectorState.ChannelSelected) event).group, false);
                    this_.getViewAdapter().selectGroup(((ChannelSelectorState.ChannelSelected) event).group);
                } else if (event instanceof ChannelSelectorState.InvalidSelection) {
                    String string = this_.getString(R.string.invalid_channel_selection, ((ChannelSelectorState.InvalidSelection) event).channel);
                    this_.showMessage(string, 0);
                }
            }
        }
    }
}

/*
 * Observes two streams for the group list screen, chosen by switchId. A value of 0 takes a new
 * list of group ids and copies it into the adapter, then drops the adapter's selection if the
 * selected entry is no longer among those ids. Any other value clears the fragment's selection
 * when the observed view state differs from the fragment's current one.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.adapter.GroupListAdapter;
import com.milalia.eptt.android.fragment.GroupListFragment;
import com.milalia.eptt.android.viewState.ViewState;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.jcommon.Debugger;

import app.util.CommonUtils;

import java.util.ArrayList;

public final class GroupListObserver implements Observer {
    public final GroupListFragment fragment;
    public final int switchId;

    public GroupListObserver(GroupListFragment fragment, int switchId) {
        this.switchId = switchId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (switchId) {
            case 0: {
                final GroupListFragment this_ = this.fragment;
                final var groupList = (ArrayList<Integer>) obj;
                GroupListAdapter adapter = this_.getViewAdapter();
                ArrayList groupIds = adapter.getGroupIds();
                // The adapter's own list is cleared and refilled in place, so the selection check
                // below runs against the new ids.
                groupIds.clear();
                groupIds.addAll(groupList);
                Debugger.i("GLA", "clearInvalidSelections");
                // The selection is dropped when no listed id matches the selected entry
                boolean noMatch = true;
                for (Object item : adapter.getGroupIds()) {
                    int id = ((Number) item).intValue();
                    List.Entry selectedEntry = adapter.selectedEntry;
                    // Example: with ids [3, 7] and selected id 7, the selection is kept. Selected
                    // id 5, an empty id list, or no selected entry at all leave noMatch true,
                    // which clears the selection and detaches the selector.
                    if (selectedEntry != null && id == selectedEntry.id) {
                        noMatch = false;
                        break;
                    }
                }
                if (noMatch) {
                    adapter.setSelectedEntry(null);
                    adapter.getListener().onSelectorDetached();
                }
                return;
            }
            default: {
                final GroupListFragment this_ = this.fragment;
                final var state = (ViewState) obj;
                if (!CommonUtils.equalsNullable(state, this_.getViewState())) {
                    this_.clearSelection();
                }
                return;
            }
        }
    }
}

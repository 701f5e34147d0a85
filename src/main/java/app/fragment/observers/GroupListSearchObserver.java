/*
 * Drives the group list from two observed values, chosen by switchId. A value of 0 receives the
 * full group list, keeps the items not marked filteredOut, diffs them against the adapter's
 * current entries and applies the result, then restores the selected group and runs
 * checkDefaultCallee. Any other value receives the search string and starts a list management
 * group search only when a call is in progress, the string is long enough or a search is already
 * active, and the configuration allows list management groups. The injected dependencies must be
 * set before either branch runs, or throwUninitialized is called.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import app.callevent.ChatGroupItem;
import app.call3.CoreFacade;
import app.diff.MixedDiffCallback;
import app.util.CommonUtils;
import app.kotlin.UnitObject;

import com.milalia.eptt.android.adapter.GroupListAdapter;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.fragment.GroupListFragment;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.jcommon.Debugger;

import java.util.ArrayList;
import java.util.Iterator;

public final class GroupListSearchObserver implements Observer {
    public final GroupListFragment fragment;
    public final int switchId;

    public GroupListSearchObserver(GroupListFragment fragment, int switchId) {
        this.switchId = switchId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {

        switch (switchId) {
            case 0: {
                final GroupListFragment this_ = this.fragment;
                final var currentGroupList = (ArrayList<ChatGroupItem>) obj;
                GroupListAdapter groupAdapter = this_.getViewAdapter();
                CoreFacade cuc = this_.commonUseCase;
                if (cuc == null) {
                    CommonUtils.throwUninitialized("cuc");
                    throw null;
                }
                // Only items that are not hidden are shown
                ArrayList visibleItems = new ArrayList<>();
                Iterator iterator = currentGroupList.iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    if (!((ChatGroupItem) item).filteredOut) {
                        visibleItems.add(item);
                    }
                }
                // The diff is calculated before the adapter's entries are replaced, because the
                // callback is given those current entries. calculateDiff finishes eagerly, so the
                // entries can be replaced afterwards, and dispatchUpdatesTo is called only once
                // the adapter already holds the new items.
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                        new MixedDiffCallback(groupAdapter.getEntries(), visibleItems, cuc, 0));
                ArrayList groupItems = groupAdapter.getEntries();
                // Removing a list from itself empties it in place, so the adapter keeps the same
                // list object.
                groupItems.removeAll(groupItems);
                groupItems.addAll(visibleItems);
                diffResult.dispatchUpdatesTo(groupAdapter);
                // Replacing the entries can leave a stale selection, so the selection is read
                // again from the call view model after the update.
                groupAdapter.selectedEntry = this_.getCallViewModel().selectedGroup();
                DefaultCalleeUseCase defaultCalleeUsc = this_.defaultCalleeUsc;
                if (defaultCalleeUsc == null) {
                    CommonUtils.throwUninitialized("defaultCalleeUsc");
                    throw null;
                }
                defaultCalleeUsc.checkDefaultCallee();
                return;
            }
            default: {
                final GroupListFragment this_ = this.fragment;
                final var searchString = (String) obj;
                // Example: "ab" has length 2, which is not greater than 2, so it triggers a search
                // only if isSearchActive is set. "abc" searches whenever the other conditions
                // hold. After each search the flag is reset, so the next short string is skipped
                // again.
                int searchCharactersRequired = 2;
                UnitObject result;
                Configuration config = this_.configuration;
                if (config != null) {
                    if (this_.isCallInProgress()
                            && searchString != null && searchString.length() != 0
                            && config.featureKeys[FeatureKey.FK_ALLOW_LM_GROUPS]
                            && (searchString.length() > searchCharactersRequired
                                    || this_.getViewModel().getGroupFilterUseCase().isSearchActive)) {

                        this_.getListManagerViewModel().searchGroups(searchString);
                        this_.getViewModel().getGroupFilterUseCase().isSearchActive = false;
                    } else {
                        Debugger.w("GLF", "observeSearchString skip");
                    }
                    // result is set whether or not a search ran. It stays null, and the null
                    // config warning is logged, only when the fragment has no configuration.
                    result = UnitObject.INSTANCE;
                } else {
                    result = null;
                }
                if (result == null) {
                    Debugger.w("GLF", "observeSearchString null config");
                }
            }
        }
    }
}

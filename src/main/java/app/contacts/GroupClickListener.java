/*
 * Handles a click on a group row by toggling whether the group bound to the row is a favorite. It
 * first asks the adapter's listener about the group captured at construction. It then reads the
 * holder's currently bound group, reports a message id through onItemClick, and requests the
 * flipped favorite value through onEntryToggled.
 */
package app.contacts;

import android.view.View;

import app.callevent.ChatGroupItem;

import com.milalia.eptt.android.adapter.GroupListAdapter;
import com.milalia.eptt.core.common.GroupList;
import com.syscom.eptt.android.R;

public final class GroupClickListener implements View.OnClickListener {
    public final GroupListAdapter adapter;
    public final ChatGroupItem group;
    public final GroupListAdapter.GroupListViewHolderItem holder;

    public GroupClickListener(final GroupListAdapter adapter, final ChatGroupItem group, GroupListAdapter.GroupListViewHolderItem holder) {
        this.adapter = adapter;
        this.group = group;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        GroupListAdapter adapter = this.adapter;
        ChatGroupItem group = this.group;
        GroupListAdapter.GroupListViewHolderBase holder = this.holder;
        // Toggle the favorite flag of the bound group unless changes are blocked for it
        if (!adapter.getListener().isEntrySelected(group.groupEntry)) {
            ChatGroupItem boundGroup = holder.getCurrentEntry();
            // A holder with no bound group ignores the click.
            if (boundGroup != null) {
                // The message follows the state before the toggle: a favorite group gives
                // removing_favorite, any other gives adding_favorite.
                adapter.getListener().onItemClick(boundGroup.groupEntry.favorite ? R.string.removing_favorite : R.string.adding_favorite);
                GroupListAdapter.GroupListener listener = adapter.getListener();
                GroupList.Entry groupEntry = boundGroup.groupEntry;
                // Only the listener receives the negated flag; this class does not change the
                // entry itself.
                listener.onEntryToggled(groupEntry, !groupEntry.favorite);
            }
        }
    }
}

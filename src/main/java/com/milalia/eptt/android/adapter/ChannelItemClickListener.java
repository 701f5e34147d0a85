/*
 * Click handler for channel rows, where kind picks one of two actions on the same adapter and
 * channel. Kind 0 dispatches a selection action for the channel to the adapter's listeners, then
 * asks the optional list-management listener to refresh. Any other kind copies the channel's group
 * id and name into a new list-management entry, reports it, then asks for the selection to be
 * cleared.
 */
package com.milalia.eptt.android.adapter;

import android.view.View;

import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.ListManagementResponse;

public final class ChannelItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ChannelListAdapter adapter;
    public final ESChatChannel channel;

    /**
     * Values are stored as given; the channel's group entry is read only at click time, so the
     * reported id and name are the ones current at the click.
     */
    public ChannelItemClickListener(ChannelListAdapter channelListAdapter, ESChatChannel eSChatChannel, int i) {
        this.kind = i;
        this.adapter = channelListAdapter;
        this.channel = eSChatChannel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ChannelListAdapter channelListAdapter = this.adapter;
                ESChatChannel eschatChannel = this.channel;
                // Listeners are dispatched to before the refresh request, which is skipped when no
                // list-management listener is set.
                channelListAdapter.listeners.dispatch(new ChannelListAdapter$ChannelListViewHolderGroupEntry$bind$1$1$1$1(eschatChannel));
                ChannelListAdapter.ListManagementListener listManagementListener = channelListAdapter.listManagementListener;
                if (listManagementListener != null) {
                    listManagementListener.onRefresh();
                }
                return;
            }
            default: {
                ChannelListAdapter channelListAdapter = this.adapter;
                ESChatChannel eschatChannel = this.channel;
                // Only id and name are copied into the new entry; its other fields keep their
                // defaults.
                ListManagementResponse.LmEntry lmEntry = new ListManagementResponse.LmEntry();
                GroupList.Entry groupEntry = eschatChannel.entry;
                lmEntry.id = groupEntry.id;
                lmEntry.name = groupEntry.name;
                // The listener field is read before each call and each call is skipped on null;
                // the entry update always comes before the clearing call.
                ChannelListAdapter.ListManagementListener listManagementListener2 = channelListAdapter.listManagementListener;
                if (listManagementListener2 != null) {
                    listManagementListener2.onListEntryUpdated(lmEntry);
                }
                ChannelListAdapter.ListManagementListener listManagementListener3 = channelListAdapter.listManagementListener;
                if (listManagementListener3 != null) {
                    listManagementListener3.onSelectionCleared();
                }
                return;
            }
        }
    }
}

/*
 * Click handler shared by several rows, where kind picks the action and owner and target are cast
 * to the types that action needs. Kind 0 moves an audio path to the top, and 1 reports a channel's
 * transmit button. Kind 2 sends a group search-result action and redraws the whole group list.
 * Kind 3 forwards a call-ended event from a snack bar's send-message button, and any other kind
 * passes a message's image string, or an empty one, to a view holder callback.
 */
package com.milalia.eptt.android.adapter;

import android.view.View;

import app.callevent.CallEndedEvent;
import app.callevent.ChatGroupItem;
import actions.DialogActionListener;
import app.adapter.holder.DateSeparatorViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.messaging.ChatMessage;

import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.util.SnackBarUtil;

public final class ListClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public ListClickListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AudioPathListAdapter audioPathListAdapter = (AudioPathListAdapter) this.owner;
                AudioPathListAdapter.AudioPathListViewHolder holder = (AudioPathListAdapter.AudioPathListViewHolder) this.target;
                // The row at holder.getAdapterPosition() is handed to the static helper, which moves it to the top.
                AudioPathListAdapter.Companion.moveToTop(audioPathListAdapter, holder.getAdapterPosition());
                return;
            }
            case 1: {
                ChannelListAdapter channelListAdapter = (ChannelListAdapter) this.owner;
                ESChatChannel channel = (ESChatChannel) this.target;
                channelListAdapter.getListeners().notify(l -> { l.onTxButtonClick(channel); return Unit.INSTANCE; });
                return;
            }
            case 2: {
                GroupListAdapter groupListAdapter = (GroupListAdapter) this.owner;
                ChatGroupItem group = (ChatGroupItem) this.target;
                // The group event is dispatched before the adapter is refreshed.
                groupListAdapter.getManagementListeners().notify(new GroupListViewHolderSearchResultBindAction(group));
                // notifyDataSetChanged rebinds every row rather than a single position.
                groupListAdapter.notifyDataSetChanged();
                return;
            }
            case 3: {
                SnackBarUtil snackBarUtil = (SnackBarUtil) this.owner;
                CallEndedEvent callEndedEvent = (CallEndedEvent) this.target;
                DialogActionListener dialogActionListener = snackBarUtil.getSessionStore();
                // With no session store set, the click does nothing.
                if (dialogActionListener != null) {
                    dialogActionListener.onSendMessageClicked(callEndedEvent);
                }
                return;
            }
            default: {
                DateSeparatorViewHolder viewHolder = (DateSeparatorViewHolder) this.owner;
                ChatMessage message = (ChatMessage) this.target;
                Function1<String, Unit> function1 = viewHolder.onClick;
                String str = message.image;
                // A missing image becomes an empty string, so the callback always gets a non-null
                // value.
                if (str == null) {
                    str = "";
                }
                function1.invoke(str);
                return;
            }
        }
    }
}

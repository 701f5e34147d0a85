/*
 * Observes message-compose LiveData in one of two modes chosen by kind. With a non-zero kind the
 * value is a ConversationState; when it reports new messages, the thread adapter is told the count
 * and the fragment stores the state and marks a new message as pending. With kind 0 the value is a
 * ScrollEvent. TO_LATEST scrolls to the newest message and then tries to give focus to the last
 * item's view.
 */
package app.fragment.observers;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.conversation.ConversationState;
import app.compose.ScrollEvent;
import app.util.CommonUtils;
import com.milalia.eptt.android.adapter.MessageThreadAdapter;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.jcommon.Debugger;

public final class MessageComposeFlowObserver implements Observer {
    public final int kind;
    public final MessageComposeFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        if (i != 0) {
            MessageComposeFragment messageComposeFragment = this.fragment;
            ConversationState conversation = (ConversationState) obj;
            int i2 = MessageComposeFragment.DEFAULT_INT;
            CommonUtils.checkNotNullParam(messageComposeFragment, "this$0");
            Debugger.i("MCF", "checkForNewMessFlow : we have some new unOpened mess. count = " + conversation.newMessageCount);
            // A count of zero or less is only logged; lastSeenState and newMessagePending stay as
            // they were.
            if (conversation.newMessageCount >= 1) {
                MessageThreadAdapter threadAdapter = messageComposeFragment.getThreadAdapter();
                Debugger.i("MESTHADR", "setLastSeenMessage count=" + conversation.newMessageCount);
                threadAdapter.setNewMessageCountInfo(conversation);
                // The whole state object is kept, not just its count.
                messageComposeFragment.lastSeenState = conversation;
                messageComposeFragment.newMessagePending = true;
            }
        } else {
            MessageComposeFragment messageComposeFragment2 = this.fragment;
            ScrollEvent state = (ScrollEvent) obj;
            int i3 = MessageComposeFragment.DEFAULT_INT;
            CommonUtils.checkNotNullParam(messageComposeFragment2, "this$0");
            // equalsNullable also accepts a null event, and any event other than TO_LATEST is
            // ignored.
            if (CommonUtils.equalsNullable(state, ScrollEvent.TO_LATEST)) {
                messageComposeFragment2.scrollToLatestMessage();
                // The last index is the item count minus one, so an empty adapter gives -1 and
                // skips focusing.
                int itemCount = messageComposeFragment2.getThreadAdapter().getItemCount() - 1;
                if (itemCount > -1) {
                    // The layout manager is required only when there are items; an empty thread
                    // never reaches the uninitialized check.
                    RecyclerView.LayoutManager layoutManager = messageComposeFragment2.messagesLayoutManager;
                    if (layoutManager != null) {
                        // findViewByPosition returns null for a position that is not currently
                        // laid out, which can happen right after the scroll request.
                        View view = layoutManager.findViewByPosition(itemCount);
                        Boolean requestFocus = view != null ? Boolean.valueOf(view.requestFocus()) : null;
                        // The focus result itself is discarded; only a missing view is logged.
                        if (requestFocus == null) {
                            Debugger.i("MCF", "Child is null");
                            return;
                        }
                        return;
                    }
                    CommonUtils.throwUninitialized("messagesLayoutManager");
                    throw null;
                }
            }
        }
    }

    public MessageComposeFlowObserver(MessageComposeFragment messageComposeFragment, int i) {
        this.kind = i;
        this.fragment = messageComposeFragment;
    }
}

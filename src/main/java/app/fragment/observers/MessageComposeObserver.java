/*
 * Observes message-compose LiveData in one of two modes chosen by kind. With a non-zero kind, a
 * MessageCleared event switches the fragment's destination: to the group channel list when
 * channels can be shown, otherwise to the recent list. With kind 0 the value is a ComposeRequest,
 * which must be non-null and is handed to processMessagingRecentAdhoc.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import com.milalia.eptt.android.util.messaging.ComposeRequest;
import app.compose.MessageCleared;
import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.android.util.messaging.MessagingDestination;
import com.milalia.eptt.jcommon.Debugger;

public final class MessageComposeObserver implements Observer {
    public final int kind;
    public final MessageComposeFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        if (this.kind != 0) {
            MessageComposeFragment messageComposeFragment = this.fragment;
            MessageCleared messageCleared = (MessageCleared) obj;
            int i = MessageComposeFragment.DEFAULT_INT;
            CommonUtils.checkNotNullParam(messageComposeFragment, "this$0");
            Debugger.i("MCF", "observeInCallMessEvent : value passed for inCallMess");
            // The event's contents are not read; only its arrival matters.
            messageComposeFragment.setCurrentDestination(messageComposeFragment.getCommonUsc().canShowChannels() ? MessagingDestination.GROUP_CHANNEL_LIST : MessagingDestination.RECENT_LIST);
            return;
        }
        MessageComposeFragment messageComposeFragment2 = this.fragment;
        ComposeRequest composeRequest = (ComposeRequest) obj;
        int i2 = MessageComposeFragment.DEFAULT_INT;
        CommonUtils.checkNotNullParam(messageComposeFragment2, "this$0");
        // A null request fails here, with the name "it", before any processing.
        CommonUtils.checkNotNullWithMessage(composeRequest, "it");
        messageComposeFragment2.processMessagingRecentAdhoc(composeRequest);
    }

    public MessageComposeObserver(MessageComposeFragment messageComposeFragment, int i) {
        this.kind = i;
        this.fragment = messageComposeFragment;
    }
}

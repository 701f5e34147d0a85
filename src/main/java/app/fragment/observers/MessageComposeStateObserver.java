/*
 * Observes message-compose LiveData in one of two modes chosen by kind. With a non-zero kind the
 * value is a BannerAction that shows or hides the empty-conversation group; any other action type
 * is ignored. With kind 0 the value is a LoadingMoreMessages event, whose loading flag is logged
 * and copied into the fragment's loadingMore field.
 */
package app.fragment.observers;

import android.view.View;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import app.messaging.BannerAction;
import app.messaging.LoadingMoreMessages;
import app.util.CommonUtils;
import com.milalia.eptt.android.fragment.MessageComposeFragment;
import com.milalia.eptt.jcommon.Debugger;

public final class MessageComposeStateObserver implements Observer {
    public final int kind;
    public final MessageComposeFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        if (i != 0) {
            MessageComposeFragment messageComposeFragment = this.fragment;
            BannerAction bannerAction = (BannerAction) obj;
            int i2 = MessageComposeFragment.DEFAULT_INT;
            CommonUtils.checkNotNullParam(messageComposeFragment, "this$0");
            if (bannerAction instanceof BannerAction.ShowBanner) {
                // The group must already be set; otherwise throwUninitialized reports it under the
                // name "emptyConversation".
                Group group = messageComposeFragment.emptyConversationGroup;
                if (group != null) {
                    CommonUtils.setVisible(group);
                } else {
                    CommonUtils.throwUninitialized("emptyConversation");
                    throw null;
                }
            } else if (bannerAction instanceof BannerAction.HideBanner) {
                Group emptyGroup = messageComposeFragment.emptyConversationGroup;
                if (emptyGroup != null) {
                    // Hiding uses INVISIBLE, not GONE, so the group keeps its layout space;
                    // the check skips a redundant set.
                    if (emptyGroup.getVisibility() != View.INVISIBLE) {
                        emptyGroup.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                }
                CommonUtils.throwUninitialized("emptyConversation");
                throw null;
            }
        } else {
            MessageComposeFragment messageComposeFragment2 = this.fragment;
            LoadingMoreMessages loadingMoreMessages = (LoadingMoreMessages) obj;
            int i3 = MessageComposeFragment.DEFAULT_INT;
            CommonUtils.checkNotNullParam(messageComposeFragment2, "this$0");
            // loadingMore simply follows the latest event, so a true with no later false leaves it
            // set.
            boolean loading = loadingMoreMessages.loading;
            Debugger.i("MCF", "setLoadingMoreState loading=" + loading);
            messageComposeFragment2.loadingMore = loading;
        }
    }

    public MessageComposeStateObserver(MessageComposeFragment messageComposeFragment, int i) {
        this.kind = i;
        this.fragment = messageComposeFragment;
    }
}

/*
 * Forwards two kinds of LiveData values to a ChannelListFragment, and the int given at
 * construction chooses the reaction. Branch 0 appends a MessageReadEvent to the fragment's
 * ChannelListViewModel and has it update its channels. Any other id treats the value as an
 * ESChatChannel and asks the fragment to focus it.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.messaging.MessageReadEvent;
import app.util.CommonUtils;
import com.milalia.eptt.android.di.base.BaseFragment;
import com.milalia.eptt.android.fragment.ChannelListFragment;
import com.milalia.eptt.android.model.ESChatChannel;
import com.milalia.eptt.android.viewmodel.ChannelListViewModel;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Objects;

public final class ChannelListFragmentObserver implements Observer {
    public final int $r8$classId;
    public final ChannelListFragment this$0;

    public ChannelListFragmentObserver(ChannelListFragment channelListFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = channelListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                ChannelListFragment fragment = this.this$0;
                MessageReadEvent messageReadEvent = (MessageReadEvent) obj;
                ChannelListFragment.Companion companion = ChannelListFragment.Companion;
                CommonUtils.checkNotNullParam(fragment, "this$0");
                // Null read events are ignored. A non-null event is added to readEvents before
                // updateChannels runs, so that update already includes it.
                if (messageReadEvent != null) {
                    ChannelListViewModel model = fragment.getChannelListViewModel();
                    // Fails with NullPointerException if the fragment hands back no view model.
                    Objects.requireNonNull(model);
                    Debugger.i("CHLVM", "messageReadEvent");
                    model.readEvents.add(messageReadEvent);
                    model.updateChannels();
                }
                return;
            }
            default: {
                ChannelListFragment channelListFragment = this.this$0;
                ESChatChannel channel = (ESChatChannel) obj;
                ChannelListFragment.Companion companion = ChannelListFragment.Companion;
                CommonUtils.checkNotNullParam(channelListFragment, "this$0");
                // A null channel fails here with the message "entry" before focusChannel is
                // reached.
                CommonUtils.checkNotNullWithMessage(channel, "entry");
                channelListFragment.focusChannel(channel);
                return;
            }
        }
    }
}

/*
 * Applies view-model output to a ChannelListFragment, and the int given at construction chooses
 * the branch in onChanged. Branch 0 handles ChannelListViewModel.Event values. A ChannelFocused
 * event focuses that channel, and a SelectorAttachedState with attached false makes the adapter
 * rebind every row. Any other id takes a Boolean sort flag, applies it to the list and then
 * records it on the fragment.
 */
package app.fragment.observers;

import androidx.lifecycle.Observer;

import app.util.CommonUtils;
import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.fragment.ChannelListFragment;
import com.milalia.eptt.android.viewmodel.ChannelListViewModel;
import com.milalia.eptt.jcommon.Debugger;

public final class ChannelListStateObserver implements Observer {
    public final int $r8$classId;
    public final ChannelListFragment this$0;

    public ChannelListStateObserver(ChannelListFragment channelListFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = channelListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                ChannelListFragment channelListFragment = this.this$0;
                ChannelListViewModel.Event event = (ChannelListViewModel.Event) obj;
                ChannelListFragment.Companion companion = ChannelListFragment.Companion;
                CommonUtils.checkNotNullParam(channelListFragment, "this$0");
                // Events are matched by type; null or any other Event subtype falls through to the
                // return with no effect.
                if (event instanceof ChannelListViewModel.Event.ChannelFocused) {
                    ChannelListViewModel.Event.ChannelFocused channelFocused = (ChannelListViewModel.Event.ChannelFocused) event;
                    Debugger.s("CHLF", CommonUtils.formatString("ChannelFocused ", channelFocused.channel));
                    channelListFragment.focusChannel(channelFocused.channel);
                } else if (event instanceof ChannelListViewModel.Event.SelectorAttachedState) {
                    ChannelListViewModel.Event.SelectorAttachedState selectorAttachedState = (ChannelListViewModel.Event.SelectorAttachedState) event;
                    androidx.activity.result.c_2.c(selectorAttachedState.attached, "SelectorAttachedState attached=", "CHLF");
                    // Only a detach triggers the redraw; an attach leaves the rows as they are.
                    if (!selectorAttachedState.attached) {
                        ChannelListAdapter adapter = channelListFragment.viewAdapter;
                        if (adapter == null) {
                            CommonUtils.throwUninitialized("viewAdapter");
                            throw null;
                        }
                        // With an empty adapter, itemCount is 0 and the range below is empty.
                        int itemCount = adapter.getItemCount();
                        // Marks positions 0 to itemCount - 1 as changed with a null payload, so
                        // each row is fully rebound rather than partially updated.
                        adapter.notifyItemRangeChanged(0, itemCount, null);
                    }
                }
                return;
            }
            default: {
                ChannelListFragment channelListFragment = this.this$0;
                Boolean isUserSorted = (Boolean) obj;
                ChannelListFragment.Companion companion = ChannelListFragment.Companion;
                CommonUtils.checkNotNullParam(channelListFragment, "this$0");
                CommonUtils.checkNotNullWithMessage(isUserSorted, "isUserSorted");
                // applyUserSort runs before the field is overwritten, so during that call the
                // fragment's isUserSorted still holds the previous flag.
                channelListFragment.applyUserSort(isUserSorted);
                channelListFragment.isUserSorted = isUserSorted;
                return;
            }
        }
    }
}

/*
 * Routes LiveData values to a ChannelListFragment, and the int passed at construction chooses
 * which of two reactions onChanged runs. With 0, each value is treated as a
 * ChannelListUseCase.ChannelUpdated, and the fragment's adapter is asked to update that one
 * channel by id. Any other id treats the value as a Configuration: it reloads the channels, stores
 * the configuration on the fragment and sets the visibility of createGroupMenuItem. Both paths
 * need the fragment's viewAdapter to be set, or they throw through CommonUtils.throwUninitialized.
 */
package app.fragment.observers;

import android.view.MenuItem;

import androidx.lifecycle.Observer;

import app.util.CommonUtils;
import com.milalia.eptt.android.adapter.ChannelListAdapter;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.fragment.ChannelListFragment;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.jcommon.Debugger;

public final class ChannelListConfigObserver implements Observer {
    /**
     * Fixed at construction: 0 picks the channel-update branch, and every other value picks the
     * configuration branch.
     */
    public final int $r8$classId;
    public final ChannelListFragment this$0;

    public ChannelListConfigObserver(ChannelListFragment channelListFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = channelListFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0: {
                ChannelListFragment channelListFragment = this.this$0;
                ChannelListUseCase.ChannelUpdated channelUpdated = (ChannelListUseCase.ChannelUpdated) obj;
                ChannelListFragment.Companion companion = ChannelListFragment.Companion;
                CommonUtils.checkNotNullParam(channelListFragment, "this$0");
                Debugger.s("CHLF", CommonUtils.formatString("ChannelUpdated id=", channelUpdated.getId()));
                ChannelListAdapter adapter = channelListFragment.viewAdapter;
                // A null adapter means the list is not built yet; throwUninitialized followed by
                // throw null makes sure updateChannel is never reached with a null adapter.
                if (adapter == null) {
                    CommonUtils.throwUninitialized("viewAdapter");
                    throw null;
                }
                adapter.updateChannel(channelUpdated.getId());
                return;
            }
            default: {
                ChannelListFragment channelListFragment = this.this$0;
                Configuration configuration = (Configuration) obj;
                ChannelListFragment.Companion companion = ChannelListFragment.Companion;
                CommonUtils.checkNotNullParam(channelListFragment, "this$0");
                // refreshChannels runs before the adapter check, so it still executes when the
                // branch then throws for a missing adapter.
                channelListFragment.refreshChannels();
                ChannelListAdapter channelListAdapter = channelListFragment.viewAdapter;
                if (channelListAdapter != null) {
                    // The configuration is stored only once the adapter exists; a null
                    // configuration is stored as well and then hides the menu item.
                    channelListFragment.configuration = configuration;
                    MenuItem menuItem = channelListFragment.createGroupMenuItem;
                    if (menuItem != null) {
                        if (configuration != null) {
                            boolean[] zArr = configuration.featureKeys;
                            if (zArr != null) {
                                // Visibility follows element 4 of featureKeys, so the array needs
                                // at least five entries or the read throws
                                // ArrayIndexOutOfBoundsException.
                                menuItem.setVisible(zArr[4]);
                                return;
                            }
                        }
                        // Reached when the configuration or its featureKeys is null, so the item
                        // falls back to hidden.
                        menuItem.setVisible(false);
                        return;
                    }
                    // With no createGroupMenuItem there is nothing to show or hide, but the
                    // configuration has already been stored.
                    return;
                }
                CommonUtils.throwUninitialized("viewAdapter");
                throw null;
            }
        }
    }
}

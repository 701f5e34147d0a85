/*
 * Builds GroupListViewModel instances for dependency injection. The constructor stores one
 * Provider per dependency, and each get() call pulls a value from every Provider and passes them,
 * in a fixed order, to a new view model. Six providers come from the caller, while the search
 * controller provider is fixed to GroupSearchFactory.Holder.INSTANCE instead of being passed in.
 */
package app.viewmodel;

import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.viewmodel.GroupListViewModel;

import app.call3.CoreFacade;
import app.call3.GroupListView;
import app.call3.GroupSearchController;
import app.call3.GroupSearchFactory;

import call.originate.OriginateCallGroupStrategy;

import javax.inject.Provider;

public final class GroupListViewModelFactory implements Provider {

    public final Provider<GroupListView> groupListStore;
    public final Provider<CoreFacade> commonUseCase;
    public final Provider<DefaultCalleeUseCase> calleeUseCase;
    public final Provider<OriginateCallGroupStrategy> settings;
    public final Provider<GroupSearchController> scheduler;
    public final Provider<ESChatEventListener> chatListener;
    public final Provider<ChannelSelectorEventListener> channelSelectorListener;

    public GroupListViewModelFactory(Provider<GroupListView> groupListStore,
                              Provider<CoreFacade> commonUseCase,
                              Provider<DefaultCalleeUseCase> calleeUseCase,
                              Provider<OriginateCallGroupStrategy> settings,
                              Provider<ESChatEventListener> chatListener,
                              Provider<ChannelSelectorEventListener> channelSelectorListener) {
        this.groupListStore = groupListStore;
        this.commonUseCase = commonUseCase;
        this.calleeUseCase = calleeUseCase;
        this.settings = settings;
        // scheduler is the only field not taken from a constructor argument, so callers cannot
        // substitute it; the shared holder instance supplies it for every factory.
        this.scheduler = GroupSearchFactory.Holder.INSTANCE;
        this.chatListener = chatListener;
        this.channelSelectorListener = channelSelectorListener;
    }

    @Override
    public final Object get() {
        // Providers are queried afresh on each get(), in declaration order, so a Provider that
        // creates new objects yields a new set for every view model built.
        final GroupListView groupListStore = this.groupListStore.get();
        final CoreFacade commonUseCase = this.commonUseCase.get();
        final DefaultCalleeUseCase calleeUseCase = this.calleeUseCase.get();
        final OriginateCallGroupStrategy settings = this.settings.get();
        final GroupSearchController scheduler = this.scheduler.get();
        final com.milalia.eptt.android.sdklisteners.ESChatEventListener chatListener = this.chatListener.get();
        final ChannelSelectorEventListener channelSelectorListener = this.channelSelectorListener.get();
        // Each call returns a distinct GroupListViewModel; implementing the raw Provider interface
        // makes the return type Object, so callers must cast the result.
        return new GroupListViewModel(groupListStore, commonUseCase, calleeUseCase, settings, scheduler, chatListener, channelSelectorListener);
    }
}

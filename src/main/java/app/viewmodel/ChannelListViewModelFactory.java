package app.viewmodel;

import channels.GroupSearchController;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.viewmodel.ChannelListViewModel;
import app.dispatch.DispatcherProvider;
import zennonor.MessageManagerEventSource;
import app.messaging.ChannelMessageHandler;
import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;

/**
 * Every get call builds a new ChannelListViewModel. All eleven providers are resolved at that
 * time, not at construction.
 */
public final class ChannelListViewModelFactory implements dc.a_2 {

	/**
	 * Parameter order follows the ChannelListViewModel constructor. Field names do not describe
	 * the types they hold, so go by each type parameter when changing the list.
	 */
	public ChannelListViewModelFactory(dc.a_2<ChannelListUseCase> channelListUseCaseProvider,
									   dc.a_2<CoreFacade> commonUseCaseProvider,
									   dc.a_2<GroupListController> groupUseCaseProvider,
									   dc.a_2<CalleeCallController> callUseCaseProvider,
									   dc.a_2<GroupSearchController> channelSelectorProvider,
									   dc.a_2<UiChannelSelectorObserver> selectorObserverProvider,
									   dc.a_2<ESChatEventListener> chatListenerProvider,
									   dc.a_2<CallManagerEventListener> callManagerListenerProvider,
									   dc.a_2<MessageManagerEventSource> channelStateProvider,
									   dc.a_2<DispatcherProvider> messageProvider,
									   dc.a_2<ChannelMessageHandler> contactProvider) {
		this.channelListUseCaseProvider = channelListUseCaseProvider;
		this.commonUseCaseProvider = commonUseCaseProvider;
		this.groupUseCaseProvider = groupUseCaseProvider;
		this.callUseCaseProvider = callUseCaseProvider;
		this.channelSelectorProvider = channelSelectorProvider;
		this.selectorObserverProvider = selectorObserverProvider;
		this.chatListenerProvider = chatListenerProvider;
		this.callManagerListenerProvider = callManagerListenerProvider;
		this.channelStateProvider = channelStateProvider;
		this.messageProvider = messageProvider;
		this.contactProvider = contactProvider;
	}

	@Override
	public final Object get() {
		// Arguments are evaluated left to right, so provider get calls happen in this order. Each
		// position must match the constructor.
		return new ChannelListViewModel(channelListUseCaseProvider.get(),
				commonUseCaseProvider.get(),
				groupUseCaseProvider.get(),
				callUseCaseProvider.get(),
				channelSelectorProvider.get(),
				selectorObserverProvider.get(),
				chatListenerProvider.get(),
				callManagerListenerProvider.get(),
				channelStateProvider.get(),
				messageProvider.get(),
				contactProvider.get());
	}

	public final dc.a_2<ChannelListUseCase> channelListUseCaseProvider;
	public final dc.a_2<CoreFacade> commonUseCaseProvider;
	public final dc.a_2<GroupListController> groupUseCaseProvider;
	public final dc.a_2<CalleeCallController> callUseCaseProvider;
	public final dc.a_2<GroupSearchController> channelSelectorProvider;
	public final dc.a_2<UiChannelSelectorObserver> selectorObserverProvider;
	public final dc.a_2<ESChatEventListener> chatListenerProvider;
	public final dc.a_2<CallManagerEventListener> callManagerListenerProvider;
	public final dc.a_2<MessageManagerEventSource> channelStateProvider;
	public final dc.a_2<DispatcherProvider> messageProvider;
	public final dc.a_2<ChannelMessageHandler> contactProvider;
}

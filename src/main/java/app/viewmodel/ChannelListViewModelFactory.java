/*
 * Creates a new ChannelListViewModel on each get() call from eleven injected providers. The
 * constructor just stores the providers in final fields; get() then asks each one for a value, in
 * field order, and passes the values positionally to the view model's constructor. No instance is
 * cached, and because the raw Provider interface is used the result comes back as Object for the
 * caller to cast.
 */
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

public final class ChannelListViewModelFactory implements javax.inject.Provider {

	/**
	 * Each parameter is copied into the field of the same name; the type inside Provider, not the
	 * name, says which view model argument it becomes.
	 */
	public ChannelListViewModelFactory(javax.inject.Provider<ChannelListUseCase> channelListUseCaseProvider,
									   javax.inject.Provider<CoreFacade> commonUseCaseProvider,
									   javax.inject.Provider<GroupListController> groupUseCaseProvider,
									   javax.inject.Provider<CalleeCallController> callUseCaseProvider,
									   javax.inject.Provider<GroupSearchController> channelSelectorProvider,
									   javax.inject.Provider<UiChannelSelectorObserver> selectorObserverProvider,
									   javax.inject.Provider<ESChatEventListener> chatListenerProvider,
									   javax.inject.Provider<CallManagerEventListener> callManagerListenerProvider,
									   javax.inject.Provider<MessageManagerEventSource> channelStateProvider,
									   javax.inject.Provider<DispatcherProvider> messageProvider,
									   javax.inject.Provider<ChannelMessageHandler> contactProvider) {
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
		// Providers are resolved one after another in this order; if one throws, the later ones
		// are not asked and no view model is built.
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

	/**
	 * Declared after get() but assigned in the constructor, so all of them are set before get()
	 * can be called.
	 */
	public final javax.inject.Provider<ChannelListUseCase> channelListUseCaseProvider;
	public final javax.inject.Provider<CoreFacade> commonUseCaseProvider;
	public final javax.inject.Provider<GroupListController> groupUseCaseProvider;
	public final javax.inject.Provider<CalleeCallController> callUseCaseProvider;
	public final javax.inject.Provider<GroupSearchController> channelSelectorProvider;
	public final javax.inject.Provider<UiChannelSelectorObserver> selectorObserverProvider;
	public final javax.inject.Provider<ESChatEventListener> chatListenerProvider;
	public final javax.inject.Provider<CallManagerEventListener> callManagerListenerProvider;
	public final javax.inject.Provider<MessageManagerEventSource> channelStateProvider;
	public final javax.inject.Provider<DispatcherProvider> messageProvider;
	public final javax.inject.Provider<ChannelMessageHandler> contactProvider;
}

package app.viewmodel;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.viewmodel.MessageListViewModel;
import app.dispatch.DispatcherProvider;
import zennonor.ChatEventSource;
import zennonor.MessageManagerEventSource;
import app.messaging.ContactResolver;
import app.call3.ContextPositionStore;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.MessagingRepository;

/**
 * One factory for two view models. Type 0 builds ComposeViewModel; any other value builds
 * MessageListViewModel. The providers are untyped and cast in get, so a provider order that does
 * not match the chosen constructor fails with ClassCastException only when get is called.
 */
public final class ViewModelFactory implements javax.inject.Provider {

	@Override
	public final Object get() {
		switch (type) {
			case 0:

				return new ComposeViewModel(
						(CoreFacade) firstProvider.get(),
						(GroupListController) secondProvider.get(),
						(ContactListUseCase) thirdProvider.get(),
						(ContactResolver) fourthProvider.get(),
						(MessagingRepository) fifthProvider.get());
			default:
				return new MessageListViewModel(
						(MessagingRepository) firstProvider.get(),
						(DispatcherProvider) secondProvider.get(),
						(ChatEventSource) thirdProvider.get(),
						(MessageManagerEventSource) fourthProvider.get(),
						(ContextPositionStore) fifthProvider.get());
		}
	}

	public ViewModelFactory(javax.inject.Provider firstProvider,
							javax.inject.Provider secondProvider,
							javax.inject.Provider thirdProvider,
							javax.inject.Provider fourthProvider,
							javax.inject.Provider fifthProvider,
							int type) {
		// Fixed for the factory's lifetime; every get call builds the same kind of view model.
		this.type=type;
		this.firstProvider = firstProvider;
		this.secondProvider=secondProvider;
		this.thirdProvider=thirdProvider;
		this.fourthProvider=fourthProvider;
		this.fifthProvider=fifthProvider;
	}

	public final javax.inject.Provider firstProvider;
	public final javax.inject.Provider secondProvider;
	public final javax.inject.Provider thirdProvider;
	public final javax.inject.Provider fourthProvider;
	public final javax.inject.Provider fifthProvider;
	public final int type;
}

/*
 * Injection provider that assembles a ChannelListUseCase. The constructor stores the fifteen
 * providers passed in, and takes the sixteenth, for the ChatService argument, from
 * ChatSessionProvider.Holder.instance rather than from the caller. Each get call asks every stored
 * provider for its value in field declaration order and passes the values positionally into a new
 * ChannelListUseCase. Nothing is built until get is called, and each call yields a fresh use case.
 */
package channels;

import android.content.Context;

import com.milalia.eptt.android.BackgroundUseCase;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewState.AppViewStateManager;

import app.call3.CalleeCallController;
import app.call3.ChatService;
import app.call3.ChatSessionProvider;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.MessagingRepository;
import app.dispatch.DispatcherProvider;
import app.config.AudioPlayerProvider;

/**
 * Implements the raw Provider type, so get is declared to return Object and callers must cast the
 * result to ChannelListUseCase.
 */
public final class ChannelListUseCaseFactory implements javax.inject.Provider {
    /**
     * Each field's type parameter, not its name, says what the provider yields; sessionProvider,
     * for example, yields a CoreFacade.
     */
    public final javax.inject.Provider<Context> contextProvider;
    public final javax.inject.Provider<CoreFacade> sessionProvider;
    public final javax.inject.Provider<ContactListUseCase> contactListProvider;
    public final javax.inject.Provider<GroupListController> calleeStoreProvider;
    public final javax.inject.Provider<CalleeCallController> callStateProvider;
    public final javax.inject.Provider<MessagingRepository> settingsProvider;
    public final javax.inject.Provider<AudioPlayerProvider> viewStateProvider;
    public final javax.inject.Provider<UiTunables> tunablesProvider;
    /**
     * Not filled from a constructor argument: the constructor assigns whatever
     * ChatSessionProvider.Holder.instance holds when the factory is built.
     */
    public final javax.inject.Provider<ChatService> stateProvider;
    public final javax.inject.Provider<ESChatEventListener> chatEventListenerProvider;
    public final javax.inject.Provider<CallManagerEventListener> callManagerListenerProvider;
    public final javax.inject.Provider<CallEventListener> callListenerProvider;
    public final javax.inject.Provider<AppViewStateManager> viewStateManagerProvider;
    public final javax.inject.Provider<DefaultCalleeUseCase> defaultCalleeProvider;
    public final javax.inject.Provider<BackgroundUseCase> backgroundProvider;
    public final javax.inject.Provider<DispatcherProvider> contactStoreProvider;

    public ChannelListUseCaseFactory(javax.inject.Provider<Context> context,
                                     javax.inject.Provider<CoreFacade> session,
                                     javax.inject.Provider<ContactListUseCase> contactList,
                                     javax.inject.Provider<GroupListController> calleeStore,
                                     javax.inject.Provider<CalleeCallController> callState,
                                     javax.inject.Provider<MessagingRepository> settings,
                                     javax.inject.Provider<AudioPlayerProvider> viewState,
                                     javax.inject.Provider<UiTunables> tunables,
                                     javax.inject.Provider<ESChatEventListener> chatEventListener,
                                     javax.inject.Provider<CallManagerEventListener> callManagerListener,
                                     javax.inject.Provider<CallEventListener> callListener,
                                     javax.inject.Provider<AppViewStateManager> viewStateManager,
                                     javax.inject.Provider<DefaultCalleeUseCase> defaultCallee,
                                     javax.inject.Provider<BackgroundUseCase> background,
                                     javax.inject.Provider<DispatcherProvider> contactStore) {
        // Read once at construction. The instance must be assignable to Provider<ChatService> for
        // the assignment to compile, and if it is null at this point, get throws
        // NullPointerException on stateProvider.get().
        ChatSessionProvider sessionStateProvider = ChatSessionProvider.Holder.instance;
        contextProvider = context;
        sessionProvider = session;
        contactListProvider = contactList;
        calleeStoreProvider = calleeStore;
        callStateProvider = callState;
        settingsProvider = settings;
        viewStateProvider = viewState;
        tunablesProvider = tunables;
        stateProvider = sessionStateProvider;
        chatEventListenerProvider = chatEventListener;
        callManagerListenerProvider = callManagerListener;
        callListenerProvider = callListener;
        viewStateManagerProvider = viewStateManager;
        defaultCalleeProvider = defaultCallee;
        backgroundProvider = background;
        contactStoreProvider = contactStore;
    }

    @Override
    public Object get() {
        // Arguments are positional. If these calls are reordered without the ChannelListUseCase
        // constructor parameters, or the reverse, values reach the wrong parameters wherever the
        // types still match, and the code fails to compile where they don't. Java evaluates
        // arguments left to right, so the providers are asked in exactly this order.
        return new ChannelListUseCase(contextProvider.get(),
                sessionProvider.get(),
                contactListProvider.get(),
                calleeStoreProvider.get(),
                callStateProvider.get(),
                settingsProvider.get(),
                viewStateProvider.get(),
                tunablesProvider.get(),
                stateProvider.get(),
                chatEventListenerProvider.get(),
                callManagerListenerProvider.get(),
                callListenerProvider.get(),
                viewStateManagerProvider.get(),
                defaultCalleeProvider.get(),
                backgroundProvider.get(),
                contactStoreProvider.get());
    }
}

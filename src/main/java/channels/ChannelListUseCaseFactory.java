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
import audio.AudioPlayerProvider;

/**
 * Builds a new ChannelListUseCase on every get call from sixteen dependencies. Fifteen come from
 * the constructor, and one is a fixed shared provider.
 */
public final class ChannelListUseCaseFactory implements dc.a_2 {
    public final dc.a_2<Context> contextProvider;
    public final dc.a_2<CoreFacade> sessionProvider;
    public final dc.a_2<ContactListUseCase> contactListProvider;
    public final dc.a_2<GroupListController> calleeStoreProvider;
    public final dc.a_2<CalleeCallController> callStateProvider;
    public final dc.a_2<MessagingRepository> settingsProvider;
    public final dc.a_2<AudioPlayerProvider> viewStateProvider;
    public final dc.a_2<UiTunables> tunablesProvider;
    public final dc.a_2<ChatService> stateProvider;
    public final dc.a_2<ESChatEventListener> chatEventListenerProvider;
    public final dc.a_2<CallManagerEventListener> callManagerListenerProvider;
    public final dc.a_2<CallEventListener> callListenerProvider;
    public final dc.a_2<AppViewStateManager> viewStateManagerProvider;
    public final dc.a_2<DefaultCalleeUseCase> defaultCalleeProvider;
    public final dc.a_2<BackgroundUseCase> backgroundProvider;
    public final dc.a_2<DispatcherProvider> contactStoreProvider;

    /**
     * Takes fifteen providers. The ChatService slot, which sits between tunables and
     * chatEventListener in the built call, is filled internally instead.
     */
    public ChannelListUseCaseFactory(dc.a_2<Context> context,
                                     dc.a_2<CoreFacade> session,
                                     dc.a_2<ContactListUseCase> contactList,
                                     dc.a_2<GroupListController> calleeStore,
                                     dc.a_2<CalleeCallController> callState,
                                     dc.a_2<MessagingRepository> settings,
                                     dc.a_2<AudioPlayerProvider> viewState,
                                     dc.a_2<UiTunables> tunables,
                                     dc.a_2<ESChatEventListener> chatEventListener,
                                     dc.a_2<CallManagerEventListener> callManagerListener,
                                     dc.a_2<CallEventListener> callListener,
                                     dc.a_2<AppViewStateManager> viewStateManager,
                                     dc.a_2<DefaultCalleeUseCase> defaultCallee,
                                     dc.a_2<BackgroundUseCase> background,
                                     dc.a_2<DispatcherProvider> contactStore) {
        // The ChatService dependency is never injected. stateProvider is always this shared
        // ChatSessionProvider instance, so every use case built here gets whatever its get
        // returns.
        ChatSessionProvider sessionStateProvider = ChatSessionProvider.InstanceHolder.INSTANCE;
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
        // Each call resolves all sixteen providers afresh, and whether instances are shared
        // depends on those providers. Arguments follow the ChannelListUseCase constructor order,
        // so reorder by type, not field name. For example, viewStateProvider supplies an
        // AudioPlayerProvider, settingsProvider a MessagingRepository, and contactStoreProvider a
        // DispatcherProvider.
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

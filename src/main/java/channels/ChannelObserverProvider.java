/*
 * Injection provider that builds a new ChannelListController from five providers each time get is
 * called, passing their values in field declaration order. The raw Provider type means get returns
 * Object, so callers cast the result. Nothing is cached here; whether the dependencies themselves
 * are shared depends on the providers passed in.
 */
package channels;

import com.milalia.eptt.android.domain.channels.ChannelListController;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import app.call3.CoreFacade;
import call.originate.OriginateCallChannelStrategy;

public final class ChannelObserverProvider implements javax.inject.Provider {
    public final javax.inject.Provider<ESChatEventListener> listenerProvider;
    public final javax.inject.Provider<CoreFacade> sessionProvider;
    public final javax.inject.Provider<OriginateCallChannelStrategy> channelStoreProvider;
    public final javax.inject.Provider<ChannelListUseCase> channelListUseCaseProvider;
    public final javax.inject.Provider<UiChannelSelectorObserver> channelObserverProvider;

    public ChannelObserverProvider(javax.inject.Provider<ESChatEventListener> listener,
                                   javax.inject.Provider<CoreFacade> session,
                                   javax.inject.Provider<OriginateCallChannelStrategy> channelStore,
                                   javax.inject.Provider<ChannelListUseCase> channelListUseCase,
                                   javax.inject.Provider<UiChannelSelectorObserver> channelObserver) {
        listenerProvider = listener;
        sessionProvider = session;
        channelStoreProvider = channelStore;
        channelListUseCaseProvider = channelListUseCase;
        channelObserverProvider = channelObserver;
    }

    /**
     * Arguments are evaluated left to right, so the ESChatEventListener is obtained first and the
     * UiChannelSelectorObserver last. The order must line up with ChannelListController's
     * constructor parameters.
     */
    @Override
    public Object get() {
        return new ChannelListController(listenerProvider.get(),
                sessionProvider.get(),
                channelStoreProvider.get(),
                channelListUseCaseProvider.get(),
                channelObserverProvider.get());
    }
}

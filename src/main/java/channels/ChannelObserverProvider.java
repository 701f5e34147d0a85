package channels;

import com.milalia.eptt.android.domain.channels.ChannelListController;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import app.call3.CoreFacade;
import call.originate.OriginateCallChannelStrategy;

/**
 * Builds a new ChannelListController on every get call. It calls get on each of the five stored
 * providers at that moment, in constructor-parameter order.
 */
public final class ChannelObserverProvider implements dc.a_2 {
    public final dc.a_2<ESChatEventListener> listenerProvider;
    public final dc.a_2<CoreFacade> sessionProvider;
    public final dc.a_2<OriginateCallChannelStrategy> channelStoreProvider;
    public final dc.a_2<ChannelListUseCase> channelListUseCaseProvider;
    public final dc.a_2<UiChannelSelectorObserver> channelObserverProvider;

    public ChannelObserverProvider(dc.a_2<ESChatEventListener> listener,
                                   dc.a_2<CoreFacade> session,
                                   dc.a_2<OriginateCallChannelStrategy> channelStore,
                                   dc.a_2<ChannelListUseCase> channelListUseCase,
                                   dc.a_2<UiChannelSelectorObserver> channelObserver) {
        listenerProvider = listener;
        sessionProvider = session;
        channelStoreProvider = channelStore;
        channelListUseCaseProvider = channelListUseCase;
        channelObserverProvider = channelObserver;
    }

    @Override
    public Object get() {
        // The argument order must match the ChannelListController constructor. Go by each field's
        // declared type rather than its name: for example, channelStoreProvider supplies an
        // OriginateCallChannelStrategy.
        return new ChannelListController(listenerProvider.get(),
                sessionProvider.get(),
                channelStoreProvider.get(),
                channelListUseCaseProvider.get(),
                channelObserverProvider.get());
    }
}

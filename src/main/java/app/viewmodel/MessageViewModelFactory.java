/*
 * Builds MessageViewModel instances for dependency injection. Four typed Providers are stored at
 * construction, and each get() call resolves all four and passes them, in field order, to a new
 * view model.
 */
package app.viewmodel;

import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.viewmodel.MessageViewModel;

import app.call3.ContextPositionStore;
import app.navigation.MessageIconViewModel;

import javax.inject.Provider;

public final class MessageViewModelFactory implements Provider {

    public final Provider<DefaultCalleeUseCase> calleeUseCase;
    public final Provider<ChannelListUseCase> channelListUseCase;
    public final Provider<ContextPositionStore> sessionSource;
    /**
     * historySource yields a MessageIconViewModel, which is passed on as a dependency of the built
     * view model.
     */
    public final Provider<MessageIconViewModel> historySource;

    public MessageViewModelFactory(Provider<DefaultCalleeUseCase> calleeUseCase,
                            Provider<ChannelListUseCase> channelListUseCase,
                            Provider<ContextPositionStore> sessionSource,
                            Provider<MessageIconViewModel> historySource) {
        this.calleeUseCase = calleeUseCase;
        this.channelListUseCase = channelListUseCase;
        this.sessionSource = sessionSource;
        this.historySource = historySource;
    }

    @Override
    public final Object get() {
        // Resolution happens on every get(), so each view model receives whatever its Providers
        // return at that moment; the factory caches nothing.
        final DefaultCalleeUseCase calleeUseCase = this.calleeUseCase.get();
        final ChannelListUseCase channelListUseCase = this.channelListUseCase.get();
        final ContextPositionStore sessionSource = this.sessionSource.get();
        final MessageIconViewModel historySource = this.historySource.get();
        return new MessageViewModel(calleeUseCase, channelListUseCase, sessionSource, historySource);
    }
}

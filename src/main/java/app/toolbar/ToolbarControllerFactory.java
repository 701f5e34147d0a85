/*
 * Dependency-injection provider that builds an ESChatToolbarController from nine injected
 * providers. Each get call asks every provider for its value once, in constructor-argument order,
 * and returns a new controller. Whether dependencies are shared between controllers is decided by
 * the individual providers, not here.
 */
package app.toolbar;

import android.content.Context;

import com.milalia.eptt.android.domain.audiopath.AudioPathUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.dpad.actions.ScreenActionsController;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;

import app.call3.CoreFacade;
import javax.inject.Provider;

public final class ToolbarControllerFactory implements Provider {
    /**
     * None of these providers is called until get runs, so constructing the factory creates no
     * dependencies.
     */
    public final Provider<Context> contextProvider;
    public final Provider<ScreenActionsController> screenActionsProvider;
    public final Provider<AudioPathUseCase> audioPathProvider;
    public final Provider<ToolbarModel> modelProvider;
    public final Provider<ESChatNavigation> navigationProvider;
    public final Provider<CallManagerEventListener> callManagerListenerProvider;
    public final Provider<CallEventListener> callEventListenerProvider;
    /**
     * Supplies the CoreFacade that the controller takes as its eighth argument.
     */
    public final Provider<CoreFacade> commonUseCaseProvider;
    public final Provider<ChannelListUseCase> channelListProvider;

    /**
     * Each argument is stored unchanged; channelListUseCaseProvider is kept in the
     * channelListProvider field.
     */
    public ToolbarControllerFactory(Provider<Context> contextProvider, Provider<ScreenActionsController> screenActionsProvider, Provider<AudioPathUseCase> audioPathProvider, Provider<ToolbarModel> modelProvider, Provider<ESChatNavigation> navigationProvider, Provider<CallManagerEventListener> callManagerListenerProvider, Provider<CallEventListener> callEventListenerProvider, Provider<CoreFacade> commonUseCaseProvider, Provider<ChannelListUseCase> channelListUseCaseProvider) {
        this.contextProvider = contextProvider;
        this.screenActionsProvider = screenActionsProvider;
        this.audioPathProvider = audioPathProvider;
        this.modelProvider = modelProvider;
        this.navigationProvider = navigationProvider;
        this.callManagerListenerProvider = callManagerListenerProvider;
        this.callEventListenerProvider = callEventListenerProvider;
        this.commonUseCaseProvider = commonUseCaseProvider;
        this.channelListProvider = channelListUseCaseProvider;
    }

    @Override
    public final Object get() {
        // Java evaluates these arguments left to right, so the providers are called in this order.
        // Each call may return a fresh or a shared instance depending on its provider, and no
        // argument is null-checked here.
        return new ESChatToolbarController(contextProvider.get(),
                screenActionsProvider.get(),
                audioPathProvider.get(),
                modelProvider.get(),
                navigationProvider.get(),
                callManagerListenerProvider.get(),
                callEventListenerProvider.get(),
                commonUseCaseProvider.get(),
                channelListProvider.get());
    }
}

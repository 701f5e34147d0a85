/*
 * Builds a DpadChannelListViewModel on demand from twelve injected providers. The constructor only
 * stores the providers. Each get() call resolves every provider once, in field order, and passes
 * the results positionally to a new view model. Because the class implements the raw Provider,
 * get() returns Object, and callers cast the result themselves.
 */
package ui.channels;

import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.dpad.channels.DpadChannelListViewModel;
import com.milalia.eptt.android.dpad.device.DpadDevice;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import app.call3.CalleeCallController;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.dpad.inject.SoftKeyManager;
import zennonor.MessageManagerEventSource;
import javax.inject.Provider;
import app.messaging.ChannelMessageHandler;

public final class DpadChannelListViewModelFactory implements Provider {
    /**
     * Each field holds a Provider rather than a resolved instance. Nothing is fetched until get()
     * runs. The field names do not follow the wrapped types, so match them by type and position.
     */
    public final Provider<ChannelListUseCase> channelListUseCase;

    public final Provider<GroupListController> channelState;

    public final Provider<CalleeCallController> channelRepository;

    public final Provider<ESChatEventListener> eventListener;

    public final Provider<ESChatNavigation> navigation;

    public final Provider<ESChatToolbarController> toolbarController;

    public final Provider<DpadDevice> device;

    public final Provider<SoftKeyManager> channelSelection;

    public final Provider<UiChannelSelectorObserver> channelSelectorObserver;

    public final Provider<MessageManagerEventSource> analytics;

    public final Provider<CoreFacade> commonUseCase;

    public final Provider<ChannelMessageHandler> channelFilter;

    /**
     * Parameter k is stored in the k-th field, and get() depends on that pairing. No null checks
     * are made here, so a null provider only fails when get() calls it.
     */
    public DpadChannelListViewModelFactory(Provider<ChannelListUseCase> provider, Provider<GroupListController> provider2, Provider<CalleeCallController> provider3, Provider<ESChatEventListener> provider4, Provider<ESChatNavigation> provider5, Provider<ESChatToolbarController> provider6, Provider<DpadDevice> provider7, Provider<SoftKeyManager> provider8, Provider<UiChannelSelectorObserver> provider9, Provider<MessageManagerEventSource> provider10, Provider<CoreFacade> provider11, Provider<ChannelMessageHandler> provider12) {
        this.channelListUseCase = provider;
        this.channelState = provider2;
        this.channelRepository = provider3;
        this.eventListener = provider4;
        this.navigation = provider5;
        this.toolbarController = provider6;
        this.device = provider7;
        this.channelSelection = provider8;
        this.channelSelectorObserver = provider9;
        this.analytics = provider10;
        this.commonUseCase = provider11;
        this.channelFilter = provider12;
    }

    @Override
    public Object get() {
        // Each call to get() asks every provider afresh. Whether the same instances come back
        // depends on how each provider is bound.
        ChannelListUseCase arg0 = channelListUseCase.get();
        GroupListController arg1 = channelState.get();
        CalleeCallController arg2 = channelRepository.get();
        ESChatEventListener arg3 = eventListener.get();
        ESChatNavigation arg4 = navigation.get();
        ESChatToolbarController arg5 = toolbarController.get();
        DpadDevice arg6 = device.get();
        SoftKeyManager arg7 = channelSelection.get();
        UiChannelSelectorObserver arg8 = channelSelectorObserver.get();
        MessageManagerEventSource arg9 = analytics.get();
        CoreFacade arg10 = commonUseCase.get();
        ChannelMessageHandler arg11 = channelFilter.get();

        // The argument order must match the DpadChannelListViewModel constructor parameter for
        // parameter. Swapping two arguments of the same type would compile but wire the wrong
        // dependency.
        return new DpadChannelListViewModel(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
    }
}

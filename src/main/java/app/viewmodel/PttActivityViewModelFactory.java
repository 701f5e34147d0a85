/*
 * Builds PttActivityViewModel instances for dependency injection from nine typed Providers. The
 * constructor only stores the Providers; get() resolves each one at call time, in field order, and
 * hands the nine values to a new view model. Each call therefore yields a separate view model, and
 * the Providers decide whether its dependencies are shared. The view model receives the chat, call
 * manager, list manager and intent listeners along with the use cases, a ConfigurationApplier and
 * a DispatcherProvider.
 */
package app.viewmodel;

import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.ShowApwMng;
import com.milalia.eptt.android.intents.IntentEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;
import com.milalia.eptt.android.viewmodel.PttActivityViewModel;

import app.call3.ConfigurationApplier;
import app.call3.CoreFacade;
import app.dispatch.DispatcherProvider;

import javax.inject.Provider;

public final class PttActivityViewModelFactory implements Provider {

    public final Provider<DefaultCalleeUseCase> calleeUseCase;
    public final Provider<CoreFacade> commonUseCase;
    /**
     * callState carries a ConfigurationApplier and settings carries a DispatcherProvider; the
     * generic types, not the names, say what they yield.
     */
    public final Provider<ConfigurationApplier> callState;
    public final Provider<ESChatEventListener> chatListener;
    public final Provider<CallManagerEventListener> callManagerListener;
    public final Provider<ListManagerEventListener> listManagerListener;
    public final Provider<IntentEventListener> intentListener;
    public final Provider<ShowApwMng> apwManager;
    public final Provider<DispatcherProvider> settings;

    /**
     * The constructor calls none of the Providers; each is called again on every get().
     */
    public PttActivityViewModelFactory(Provider<DefaultCalleeUseCase> calleeUseCase,
                                Provider<CoreFacade> commonUseCase,
                                Provider<ConfigurationApplier> callState,
                                Provider<ESChatEventListener> chatListener,
                                Provider<CallManagerEventListener> callManagerListener,
                                Provider<ListManagerEventListener> listManagerListener,
                                Provider<IntentEventListener> intentListener,
                                Provider<ShowApwMng> apwManager,
                                Provider<DispatcherProvider> settings) {
        this.calleeUseCase = calleeUseCase;
        this.commonUseCase = commonUseCase;
        this.callState = callState;
        this.chatListener = chatListener;
        this.callManagerListener = callManagerListener;
        this.listManagerListener = listManagerListener;
        this.intentListener = intentListener;
        this.apwManager = apwManager;
        this.settings = settings;
    }

    @Override
    public final Object get() {
        final DefaultCalleeUseCase calleeUseCase = this.calleeUseCase.get();
        final CoreFacade commonUseCase = this.commonUseCase.get();
        final ConfigurationApplier callState = this.callState.get();
        final ESChatEventListener chatListener = this.chatListener.get();
        final CallManagerEventListener callManagerListener = this.callManagerListener.get();
        final ListManagerEventListener listManagerListener = this.listManagerListener.get();
        final com.milalia.eptt.android.intents.IntentEventListener intentListener = this.intentListener.get();
        final ShowApwMng apwManager = this.apwManager.get();
        final DispatcherProvider settings = this.settings.get();
        // If any Provider throws, no view model is built and the exception reaches the caller of
        // get().
        return new PttActivityViewModel(calleeUseCase, commonUseCase, callState, chatListener, callManagerListener, listManagerListener, intentListener, apwManager, settings);
    }
}

/*
 * Provider that builds a new AppOrientationManager on every get call from a use case, UI tunables
 * and an event listener.
 */
package app.navigation;

import com.milalia.eptt.android.managers.AppOrientationManager;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;

import app.call3.CoreFacade;

public final class ViewStateManagerFactory implements javax.inject.Provider {

    public final javax.inject.Provider<CoreFacade> commonUseCaseProvider;

    public final javax.inject.Provider<UiTunables> tunablesProvider;

    public final javax.inject.Provider<ESChatEventListener> listenerProvider;

    public ViewStateManagerFactory(javax.inject.Provider<CoreFacade> commonUseCaseProvider, javax.inject.Provider<UiTunables> tunablesProvider, javax.inject.Provider<ESChatEventListener> listenerProvider) {
        this.commonUseCaseProvider = commonUseCaseProvider;
        this.tunablesProvider = tunablesProvider;
        this.listenerProvider = listenerProvider;
    }


    @Override
    public Object get() {
        // Each call asks all three providers again, so whether those dependencies are shared
        // across managers depends on the providers, not on this factory.
        return new AppOrientationManager(commonUseCaseProvider.get(),
                tunablesProvider.get(),
                listenerProvider.get());
    }
}

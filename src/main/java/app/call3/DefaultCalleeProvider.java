/*
 * Injection provider that builds a new DefaultCalleeUseCase on each get(). It pulls the core
 * facade, contact list use case, group list controller and event listener from its four providers
 * at that moment.
 */
package app.call3;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

public final class DefaultCalleeProvider implements javax.inject.Provider {
    public final javax.inject.Provider<CoreFacade> serviceProvider;
    public final javax.inject.Provider<ContactListUseCase> contactListProvider;
    public final javax.inject.Provider<GroupListController> dataProvider;
    public final javax.inject.Provider<ESChatEventListener> listenerProvider;

    public DefaultCalleeProvider(javax.inject.Provider<CoreFacade> provider, javax.inject.Provider<ContactListUseCase> provider2, javax.inject.Provider<GroupListController> provider3, javax.inject.Provider<ESChatEventListener> provider4) {

        this.serviceProvider = provider;
        this.contactListProvider = provider2;
        this.dataProvider = provider3;
        this.listenerProvider = provider4;
    }

    @Override
    public final Object get() {
        // Providers are read in constructor order and nothing is cached here, so each call returns
        // a distinct use case built from whatever each provider yields then.
        return new DefaultCalleeUseCase(serviceProvider.get(), contactListProvider.get(), dataProvider.get(), listenerProvider.get());
    }
}

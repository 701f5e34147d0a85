package app.call3;

import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

/**
 * Every get() builds a new DefaultCalleeUseCase, pulling each dependency from its provider at that
 * moment.
 */
public final class DefaultCalleeProvider implements dc.a_2 {
    public final dc.a_2<CoreFacade> serviceProvider;
    public final dc.a_2<ContactListUseCase> contactListProvider;
    public final dc.a_2<GroupListController> dataProvider;
    public final dc.a_2<ESChatEventListener> listenerProvider;

    public DefaultCalleeProvider(dc.a_2<CoreFacade> provider, dc.a_2<ContactListUseCase> provider2, dc.a_2<GroupListController> provider3, dc.a_2<ESChatEventListener> provider4) {

        this.serviceProvider = provider;
        this.contactListProvider = provider2;
        this.dataProvider = provider3;
        this.listenerProvider = provider4;
    }

    @Override
    public final Object get() {
        // Arguments must keep the constructor's parameter order: service, contact list, group list
        // controller, listener.
        return new DefaultCalleeUseCase(serviceProvider.get(), contactListProvider.get(), dataProvider.get(), listenerProvider.get());
    }
}

package app.call3;

import android.content.Context;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.intents.IntentEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.util.SnackBarUtil;

/**
 * Builds a new DialogUseCase on every get() call and keeps none, so any sharing of the use case
 * has to be arranged by whoever holds this factory.
 */
public final class DialogUseCaseFactory implements dc.a_2 {
    public final dc.a_2<Context> contextProvider;
    public final dc.a_2<DialogFactory> dialogFactoryProvider;
    public final dc.a_2<CoreFacade> listenerProvider;
    public final dc.a_2<GroupListController> groupListProvider;
    public final dc.a_2<ContactListUseCase> contactListUseCaseProvider;
    public final dc.a_2<CalleeCallController> channelProvider;
    public final dc.a_2<ESChatEventListener> chatEventListenerProvider;
    public final dc.a_2<IntentEventListener> intentEventListenerProvider;
    public final dc.a_2<SnackBarUtil> snackBarUtilProvider;
    public final dc.a_2<UiTunables> tunablesProvider;

    /**
     * Arguments are stored as given with no null checks; a null one fails only later, when get()
     * dereferences it.
     */
    public DialogUseCaseFactory(dc.a_2<Context> contextProvider, dc.a_2<DialogFactory> dialogFactoryProvider, dc.a_2<CoreFacade> listenerProvider, dc.a_2<GroupListController> groupListProvider, dc.a_2<ContactListUseCase> contactListUseCaseProvider, dc.a_2<CalleeCallController> channelProvider, dc.a_2<ESChatEventListener> chatEventListenerProvider, dc.a_2<IntentEventListener> intentEventListenerProvider, dc.a_2<SnackBarUtil> snackBarUtilProvider, dc.a_2<UiTunables> tunablesProvider) {
        this.contextProvider = contextProvider;
        this.dialogFactoryProvider = dialogFactoryProvider;
        this.listenerProvider = listenerProvider;
        this.groupListProvider = groupListProvider;
        this.contactListUseCaseProvider = contactListUseCaseProvider;
        this.channelProvider = channelProvider;
        this.chatEventListenerProvider = chatEventListenerProvider;
        this.intentEventListenerProvider = intentEventListenerProvider;
        this.snackBarUtilProvider = snackBarUtilProvider;
        this.tunablesProvider = tunablesProvider;
    }

    @Override
    public final Object get() {
        // uiTunables is assigned only after this constructor returns, so DialogUseCase's
        // constructor must not rely on that field.
        DialogUseCase useCase = new DialogUseCase(this.contextProvider.get(), this.dialogFactoryProvider.get(), this.listenerProvider.get(), this.groupListProvider.get(), this.contactListUseCaseProvider.get(), this.channelProvider.get(), this.chatEventListenerProvider.get(), this.intentEventListenerProvider.get(), this.snackBarUtilProvider.get());
        // Tunables are injected into the field after construction
        useCase.uiTunables = this.tunablesProvider.get();
        return useCase;
    }
}

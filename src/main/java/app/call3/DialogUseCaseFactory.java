/*
 * Builds DialogUseCase objects from ten injected providers. Each get() call asks every provider
 * for a value once and constructs a fresh DialogUseCase, so nothing is cached between calls and
 * any reuse is left to the providers themselves. Nine values go to the constructor, and the
 * tunables value is written into the object's public uiTunables field afterwards, so it becomes
 * available only once construction has finished.
 */
package app.call3;

import android.content.Context;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DialogUseCase;
import com.milalia.eptt.android.intents.IntentEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.util.SnackBarUtil;

public final class DialogUseCaseFactory implements javax.inject.Provider {
    public final javax.inject.Provider<Context> contextProvider;
    public final javax.inject.Provider<DialogFactory> dialogFactoryProvider;
    public final javax.inject.Provider<CoreFacade> listenerProvider;
    public final javax.inject.Provider<GroupListController> groupListProvider;
    public final javax.inject.Provider<ContactListUseCase> contactListUseCaseProvider;
    public final javax.inject.Provider<CalleeCallController> channelProvider;
    public final javax.inject.Provider<ESChatEventListener> chatEventListenerProvider;
    public final javax.inject.Provider<IntentEventListener> intentEventListenerProvider;
    public final javax.inject.Provider<SnackBarUtil> snackBarUtilProvider;
    public final javax.inject.Provider<UiTunables> tunablesProvider;

    /**
     * Stores the providers without calling them; no value is fetched until get() runs, so building
     * this factory constructs none of the dependencies.
     */
    public DialogUseCaseFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<DialogFactory> dialogFactoryProvider, javax.inject.Provider<CoreFacade> listenerProvider, javax.inject.Provider<GroupListController> groupListProvider, javax.inject.Provider<ContactListUseCase> contactListUseCaseProvider, javax.inject.Provider<CalleeCallController> channelProvider, javax.inject.Provider<ESChatEventListener> chatEventListenerProvider, javax.inject.Provider<IntentEventListener> intentEventListenerProvider, javax.inject.Provider<SnackBarUtil> snackBarUtilProvider, javax.inject.Provider<UiTunables> tunablesProvider) {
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
        // The argument order must match DialogUseCase's parameter list; the providers are called
        // left to right, from the context through the snack-bar utility.
        DialogUseCase useCase = new DialogUseCase(this.contextProvider.get(), this.dialogFactoryProvider.get(), this.listenerProvider.get(), this.groupListProvider.get(), this.contactListUseCaseProvider.get(), this.channelProvider.get(), this.chatEventListenerProvider.get(), this.intentEventListenerProvider.get(), this.snackBarUtilProvider.get());
        // Tunables are injected into the field after construction
        useCase.uiTunables = this.tunablesProvider.get();
        // The object is returned with uiTunables already set, so callers never receive it without
        // tunables.
        return useCase;
    }
}

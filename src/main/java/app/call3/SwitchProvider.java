/*
 * Builds one of six objects on demand, chosen by the caseId fixed at construction: a message use
 * case, a channel selector observer, a map pin view model, a tab fragment manager, an auto-call
 * view model, or by default a contact list view model. Each get() calls all four providers once,
 * in order, and casts their results to the types the chosen constructor takes. It then returns a
 * new instance, and nothing is cached between calls.
 */
package app.call3;

import kotlinx.coroutines.CoroutineScope;
import app.dispatch.DispatcherProvider;
import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.MessageUseCaseImpl;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.domain.channels.sdklisteners.UiChannelSelectorObserver;
import com.milalia.eptt.android.managers.TabFragmentManager;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ChannelSelectorEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewmodel.AutoCallViewModel;
import com.milalia.eptt.android.viewmodel.ContactListViewModel;
import map.state.MapPinViewModel;

// Switching provider: caseId selects which object get() builds from the four providers.
public final class SwitchProvider implements javax.inject.Provider {
    /**
     * The role of each provider depends on caseId. For example, firstProvider supplies a
     * DispatcherProvider for case 0 but a CoreFacade for case 3, so providers must be passed in
     * the order the chosen case casts them.
     */
    public final javax.inject.Provider firstProvider;
    public final javax.inject.Provider secondProvider;
    public final javax.inject.Provider thirdProvider;
    public final javax.inject.Provider fourthProvider;
    /**
     * Any value other than 0 to 4, negatives included, selects the ContactListViewModel branch.
     */
    public final int caseId;

    @Override
    public final Object get() {
        // A provider whose result doesn't match the cast for the chosen case throws
        // ClassCastException at get() time, not at construction.
        switch (caseId) {
            case 0:
                return new MessageUseCaseImpl(
                    (DispatcherProvider) this.firstProvider.get(),
                    (CoreFacade) this.secondProvider.get(),
                    (ContextPositionStore) this.thirdProvider.get(),
                    (CoroutineScope) this.fourthProvider.get()
                );
            case 1:
                return new UiChannelSelectorObserver(
                    (ChannelSelectorEventListener) this.firstProvider.get(),
                    (ESChatEventListener) this.secondProvider.get(),
                    (ChannelListUseCase) this.thirdProvider.get(),
                    (UiTunables) this.fourthProvider.get()
                );
            case 2:
                return new MapPinViewModel(
                    (CalleeCallController) this.firstProvider.get(),
                    (CoreFacade) this.secondProvider.get(),
                    (ContactListUseCase) this.thirdProvider.get(),
                    (DialogFactory) this.fourthProvider.get()
                );
            case 3:
                return new TabFragmentManager(
                    (CoreFacade) this.firstProvider.get(),
                    (ListenerManager) this.secondProvider.get(),
                    (UiTunables) this.thirdProvider.get(),
                    (ESChatEventListener) this.fourthProvider.get()
                );
            case 4:
                return new AutoCallViewModel(
                    (ContextHolder) this.firstProvider.get(),
                    (ESChatEventListener) this.secondProvider.get(),
                    (CallManagerEventListener) this.thirdProvider.get(),
                    (CallEventListener) this.fourthProvider.get()
                );
            default:
                return new ContactListViewModel(
                    (ContactListView) this.firstProvider.get(),
                    (ChannelListUseCase) this.secondProvider.get(),
                    (CoreFacade) this.thirdProvider.get(),
                    (ESChatEventListener) this.fourthProvider.get()
                );
        }
    }

    /**
     * Arguments are stored without checks, so their order must match the parameter order of the
     * chosen case's constructor.
     */
    public SwitchProvider(javax.inject.Provider first, javax.inject.Provider second, javax.inject.Provider third, javax.inject.Provider fourth, int caseId) {

        this.firstProvider = first;
        this.secondProvider = second;
        this.thirdProvider = third;
        this.fourthProvider = fourth;
        this.caseId = caseId;
    }
}

/*
 * Injection provider that builds one of three objects chosen by classId on every get call: an
 * OriginateCallRecentStrategy, a CallWidgetViewModel or an InCallScreenViewModel. The seven stored
 * providers are positional slots cast to different types in each branch, so they must be ordered
 * for the given classId or the casts throw ClassCastException when get runs. Nothing is cached;
 * each call returns a new instance.
 */
package call.originate;

import androidx.annotation.NonNull;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.viewmodel.CallWidgetViewModel;
import com.milalia.eptt.android.viewmodel.InCallScreenViewModel;

import app.call3.CalleeCallController;
import app.call3.ContextPositionStore;
import app.call3.CoreFacade;
import app.call3.GroupListController;
import app.call3.MessagingRepository;
import zennonor.MessageManagerEventSource;
import app.navigation.CallNavigator;

public final class ViewModelProvider2 implements javax.inject.Provider {

    /**
     * 0 selects the recent-call strategy, 1 the call widget view model, and every other value the
     * in-call screen view model.
     */
    public final int classId;
    public final javax.inject.Provider primaryProvider;
    public final javax.inject.Provider secondaryProvider;
    public final javax.inject.Provider tertiaryProvider;
    public final javax.inject.Provider quaternaryProvider;
    public final javax.inject.Provider quinaryProvider;
    public final javax.inject.Provider senaryProvider;
    public final javax.inject.Provider septenaryProvider;

    /**
     * Stores the slots in order without resolving them.
     */
    public ViewModelProvider2(javax.inject.Provider primaryProvider,
                              javax.inject.Provider secondaryProvider,
                              javax.inject.Provider tertiaryProvider,
                              javax.inject.Provider quaternaryProvider,
                              javax.inject.Provider quinaryProvider,
                              javax.inject.Provider senaryProvider,
                              javax.inject.Provider septenaryProvider,
                              int classId
    ) {
        this.classId = classId;
        this.primaryProvider = primaryProvider;
        this.secondaryProvider = secondaryProvider;
        this.tertiaryProvider = tertiaryProvider;
        this.quaternaryProvider = quaternaryProvider;
        this.quinaryProvider = quinaryProvider;
        this.senaryProvider = senaryProvider;
        this.septenaryProvider = septenaryProvider;
    }

    /**
     * The NonNull promise holds because every branch returns a newly constructed object.
     */
    @NonNull
    @Override
    public Object get() {
        // classId is fixed at construction, so one instance always builds the same kind of object.
        switch (classId) {
            case 0:
                // The first slot supplies the GroupListController passed to the constructor, and
                // the seventh supplies another for the base groupListUseCase field; they come from
                // separate get calls.
                final var notificationsViewModel = new OriginateCallRecentStrategy(
                        (GroupListController) primaryProvider.get()
                );
                // The remaining slots fill the base-controller fields in order after construction,
                // so the strategy is complete only once all six are assigned.
                notificationsViewModel.commonUseCase = (CoreFacade) secondaryProvider.get();
                notificationsViewModel.defaultCallee = (DefaultCalleeUseCase) tertiaryProvider.get();
                notificationsViewModel.callManager = (CalleeCallController) quaternaryProvider.get();
                notificationsViewModel.contactListUseCase = (ContactListUseCase) quinaryProvider.get();
                notificationsViewModel.channelListUseCase = (ChannelListUseCase) senaryProvider.get();
                notificationsViewModel.groupListUseCase = (GroupListController) septenaryProvider.get();
                return notificationsViewModel;
            case 1:
                // The seven slots map to the constructor's seven parameters in order, starting
                // with CoreFacade.
                return new CallWidgetViewModel(
                        (CoreFacade) primaryProvider.get(),
                        (CalleeCallController) secondaryProvider.get(),
                        (ChannelListUseCase) tertiaryProvider.get(),
                        (DialogFactory) quaternaryProvider.get(),
                        (ESChatEventListener) quinaryProvider.get(),
                        (CallManagerEventListener) senaryProvider.get(),
                        (CallEventListener) septenaryProvider.get()
                );
            default:
                // Reached for any classId other than 0 and 1; the first slot must hold a
                // ContextPositionStore.
                return new InCallScreenViewModel(
                        (ContextPositionStore) primaryProvider.get(),
                        (MessagingRepository) secondaryProvider.get(),
                        (CoreFacade) tertiaryProvider.get(),
                        (CalleeCallController) quaternaryProvider.get(),
                        (ChannelListUseCase) quinaryProvider.get(),
                        (CallNavigator) senaryProvider.get(),
                        (MessageManagerEventSource) septenaryProvider.get()
                );
        }
    }
}

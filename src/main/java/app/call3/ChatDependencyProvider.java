/*
 * Implements javax.inject.Provider so that one class can create two kinds of object from six
 * injected providers, chosen by providerId. Id 0 pulls one value from each provider and passes
 * them to the ChatDependencies constructor. Any other id builds a ContactSelectionCallController
 * and fills six of its fields from the same providers by position. Each get() call asks every
 * provider again, so whether results are shared depends on those providers.
 */
package app.call3;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import call.originate.ContactSelectionCallController;
import call.originate.BaseCallController;

/**
 * These are raw Provider types, so values come back as Object and are cast in get(); type errors
 * appear only when get() runs, not at construction.
 */
public final class ChatDependencyProvider implements javax.inject.Provider {
    public final javax.inject.Provider dialogFactoryProvider;
    public final javax.inject.Provider permissionUseCaseProvider;
    public final javax.inject.Provider commonUseCaseProvider;
    public final javax.inject.Provider navigationProvider;
    public final javax.inject.Provider oauthUseCaseProvider;
    public final javax.inject.Provider eventListenerProvider;
    /**
     * Selects the branch in get(); only 0 is treated specially.
     */
    public final int providerId;

    public ChatDependencyProvider(javax.inject.Provider dialogFactoryProvider,
                                  javax.inject.Provider permissionUseCaseProvider,
                                  javax.inject.Provider commonUseCaseProvider,
                                  javax.inject.Provider navigationProvider,
                                  javax.inject.Provider oauthUseCaseProvider,
                                  javax.inject.Provider eventListenerProvider,
                                  int providerId) {
        // The constructor only stores its arguments; a null provider surfaces as a
        // NullPointerException when get() calls it.
        this.providerId = providerId;
        this.dialogFactoryProvider = dialogFactoryProvider;
        this.permissionUseCaseProvider = permissionUseCaseProvider;
        this.commonUseCaseProvider = commonUseCaseProvider;
        this.navigationProvider = navigationProvider;
        this.oauthUseCaseProvider = oauthUseCaseProvider;
        this.eventListenerProvider = eventListenerProvider;
    }

    // Id 0 builds ChatDependencies; any other id reuses the same six providers, in order, for a call controller.
    @Override
    public Object get() {
        switch (providerId) {
            case 0:
                // The six providers are queried in field order, which matches the ChatDependencies
                // parameter order, so a provider in the wrong slot fails at its cast here.
                DialogFactory dialogFactory = (DialogFactory) dialogFactoryProvider.get();
                PermissionRequestHandler permissionUseCase = (PermissionRequestHandler) permissionUseCaseProvider.get();
                CoreFacade commonUseCase = (CoreFacade) commonUseCaseProvider.get();
                ESChatNavigation chatNavigation = (ESChatNavigation) navigationProvider.get();
                PositionStoreImpl positionStoreImpl = (PositionStoreImpl) oauthUseCaseProvider.get();
                ESChatEventListener eschatEventListener = (ESChatEventListener) eventListenerProvider.get();
                return new ChatDependencies(dialogFactory, permissionUseCase, commonUseCase, chatNavigation, positionStoreImpl, eschatEventListener);

            default:
                // In this branch the field names do not describe the contents. The dialog-factory
                // slot must give a CoreFacade, the permission slot a DefaultCalleeUseCase, and
                // so on by position. A wrong type fails with ClassCastException.
                BaseCallController baseCallController = new ContactSelectionCallController();
                // Fields are set directly after construction, one provider each, in the same order
                // as the six constructor parameters.
                baseCallController.commonUseCase = (CoreFacade) dialogFactoryProvider.get();
                baseCallController.defaultCallee = (DefaultCalleeUseCase) permissionUseCaseProvider.get();
                baseCallController.callManager = (CalleeCallController) commonUseCaseProvider.get();
                baseCallController.contactListUseCase = (ContactListUseCase) navigationProvider.get();
                baseCallController.channelListUseCase = (ChannelListUseCase) oauthUseCaseProvider.get();
                baseCallController.groupListUseCase = (GroupListController) eventListenerProvider.get();
                // The controller is returned with all six fields set; no other setup happens here.
                return baseCallController;
        }

    }
}

/*
 * Bundles the objects a chat screen needs, after checking each of its six constructor arguments
 * with CommonUtils.checkNotNullParam. Only the permission handler, core facade and event listener
 * are kept as public final fields; ChatDependencyProvider builds it when its providerId is 0.
 */
package app.call3;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;

import app.util.CommonUtils;

public final class ChatDependencies {
    public final PermissionRequestHandler permissionUseCase;
    public final CoreFacade commonUseCase;
    public final ESChatEventListener eschatEventListener;
    public ChatDependencies(DialogFactory dialogFactory,
                            PermissionRequestHandler permissionUseCase,
                            CoreFacade commonUseCase,
                            ESChatNavigation chatNavigation,
                            PositionStoreImpl positionStoreImpl,
                            ESChatEventListener eschatEventListener) {
        // Checks run in parameter order, and all of them run before any field is assigned.
        CommonUtils.checkNotNullParam(dialogFactory, "dialogFactory");
        CommonUtils.checkNotNullParam(permissionUseCase, "permissionUseCase");
        CommonUtils.checkNotNullParam(commonUseCase, "commonUseCase");
        CommonUtils.checkNotNullParam(chatNavigation, "navigation");
        CommonUtils.checkNotNullParam(positionStoreImpl, "oauthUseCase");
        CommonUtils.checkNotNullParam(eschatEventListener, "eschatEventListener");
        // The fields are final and set once here, so the bundle cannot be repointed after
        // construction.
        this.permissionUseCase = permissionUseCase;
        this.commonUseCase = commonUseCase;
        this.eschatEventListener = eschatEventListener;
    }
}

/*
 * Provider that builds one of two objects chosen by kind, casting what its three providers return
 * to that object's dependencies.
 */
package app.navigation;

import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewState.AppViewStateManager;

import app.call3.CoreFacade;
import app.orientation.OrientationManager;

public final class ComponentFactory implements javax.inject.Provider {

    public final int kind;

    public final javax.inject.Provider commonUseCaseProvider;

    public final javax.inject.Provider managerProvider;

    public final javax.inject.Provider dependencyProvider;

    public ComponentFactory(javax.inject.Provider commonUseCaseProvider, javax.inject.Provider managerProvider, javax.inject.Provider dependencyProvider, int kind) {
        this.kind = kind;
        this.commonUseCaseProvider = commonUseCaseProvider;
        this.managerProvider = managerProvider;
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    public Object get() {
        Object obj;
        // kind 0 builds a MessageIconViewModel from use case, icon manager and event listener; any
        // other value builds an OrientationManager from use case and view-state manager and then
        // sets its uiTunables from the third provider. A provider whose object does not match the
        // chosen kind fails with ClassCastException here.
        switch (kind) {
            case 0:
                obj = new MessageIconViewModel((CoreFacade) commonUseCaseProvider.get(),
                        (MessageIconManager) managerProvider.get(),
                        (ESChatEventListener) dependencyProvider.get());
                break;
            default:
                OrientationManager orientationManager = new OrientationManager((CoreFacade) commonUseCaseProvider.get(), (AppViewStateManager) managerProvider.get());
                orientationManager.uiTunables = (UiTunables) dependencyProvider.get();
                obj = orientationManager;
        }
        return obj;
    }
}

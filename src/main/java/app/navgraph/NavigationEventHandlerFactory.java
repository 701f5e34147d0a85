/*
 * Dependency-injection provider that assembles an ESChatNavigationEventHandler from ten other
 * providers. The constructor only stores the providers. Each get call resolves every one of them
 * and passes the results into a new handler. Dependencies are therefore looked up when a handler
 * is requested, not when this factory is built.
 */
package app.navgraph;

import android.content.Context;

import com.milalia.eptt.android.dialog.DialogFactory;
import com.milalia.eptt.android.dpad.device.DpadDevice;
import com.milalia.eptt.android.dpad.navigation.ESChatNavigationEventHandler;
import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.viewState.AppViewStateManager;

import app.call3.CoreFacade;
import app.dpad.inject.SoftKeyManager;
import javax.inject.Provider;

public final class NavigationEventHandlerFactory implements Provider {
    /**
     * Each provider supplies one constructor argument of the handler; the field names do not
     * always match the type supplied, such as encoderProvider yielding a SoftKeyManager.
     */
    public final Provider<Context> contextProvider;
    public final Provider<ESChatEventListener> listenerProvider;
    public final Provider<DpadDevice> deviceProvider;
    public final Provider<ESChatToolbarController> controllerProvider;
    public final Provider<DialogFactory> dialogProvider;
    public final Provider<ESChatNavigation> navigationProvider;
    public final Provider<NavGraphFactory> handlerProvider;
    public final Provider<SoftKeyManager> encoderProvider;
    public final Provider<AppViewStateManager> viewStateProvider;
    public final Provider<CoreFacade> serviceProvider;

    /**
     * Stores the providers without calling them, so the factory can exist before any dependency
     * has been created.
     */
    public NavigationEventHandlerFactory(Provider<Context> contextProvider,
                                         Provider<ESChatEventListener> listenerProvider,
                                         Provider<DpadDevice> deviceProvider,
                                         Provider<ESChatToolbarController> controllerProvider,
                                         Provider<DialogFactory> dialogProvider,
                                         Provider<ESChatNavigation> navigationProvider,
                                         Provider<NavGraphFactory> handlerProvider,
                                         Provider<SoftKeyManager> encoderProvider,
                                         Provider<AppViewStateManager> viewStateProvider,
                                         Provider<CoreFacade> serviceProvider
    ) {
        super();
        this.contextProvider = contextProvider;
        this.listenerProvider = listenerProvider;
        this.deviceProvider = deviceProvider;
        this.controllerProvider = controllerProvider;
        this.dialogProvider = dialogProvider;
        this.navigationProvider = navigationProvider;
        this.handlerProvider = handlerProvider;
        this.encoderProvider = encoderProvider;
        this.viewStateProvider = viewStateProvider;
        this.serviceProvider = serviceProvider;
    }

    /**
     * Calls all ten providers in argument order on every call and builds a new handler each time.
     * Whether the dependencies are shared between handlers depends on how the providers are
     * scoped.
     */
    @Override
    public final Object get() {
        Context context = this.contextProvider.get();
        ESChatEventListener listener = this.listenerProvider.get();
        DpadDevice device = this.deviceProvider.get();
        ESChatToolbarController controller = this.controllerProvider.get();
        DialogFactory dialogFactory = this.dialogProvider.get();
        ESChatNavigation navigation = this.navigationProvider.get();
        NavGraphFactory navGraphFactory = this.handlerProvider.get();
        SoftKeyManager softKeyManager = this.encoderProvider.get();
        AppViewStateManager appViewStateManager = this.viewStateProvider.get();
        CoreFacade coreFacade = this.serviceProvider.get();

        // The argument order must match the handler constructor exactly; swapping two arguments of
        // compatible types would compile but wire the wrong objects.
        return new ESChatNavigationEventHandler(
                context,
                listener,
                device,
                controller,
                dialogFactory,
                navigation,
                navGraphFactory,
                softKeyManager,
                appViewStateManager,
                coreFacade
        );
    }
}

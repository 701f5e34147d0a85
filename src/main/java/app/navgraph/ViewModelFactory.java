/*
 * Provider that builds one of two objects depending on its type code, from three untyped
 * providers. Type 0 builds a NavGraphFactory, and any other value builds a ListManagerViewModel.
 * Each build casts the providers' results to the types it needs, so the providers must be wired
 * for the chosen type.
 */
package app.navgraph;

import android.content.Context;

import com.milalia.eptt.android.dpad.navigation.toolbar.ESChatToolbarController;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;
import com.milalia.eptt.android.viewmodel.ListManagerViewModel;

import app.call3.ChatService;
import javax.inject.Provider;

public final class ViewModelFactory implements Provider {
    public final int type;
    public final Provider firstProvider;
    public final Provider secondProvider;
    public final Provider thirdProvider;

    /**
     * The first, second and third providers must yield a Context, an ESChatNavigation and an
     * ESChatToolbarController; otherwise the cast throws ClassCastException.
     */
    private final Object createNavGraphFactory() {
        Context context = (Context) this.firstProvider.get();
        ESChatNavigation navigation = (ESChatNavigation) this.secondProvider.get();
        ESChatToolbarController controller = (ESChatToolbarController) this.thirdProvider.get();

        return new NavGraphFactory(context, navigation, controller);
    }

    /**
     * The same three providers are read here as ChatService, ESChatEventListener and
     * ListManagerEventListener.
     */
    private final Object createListManagerViewModel() {
        ChatService service = (ChatService) this.firstProvider.get();
        ESChatEventListener listener = (ESChatEventListener) this.secondProvider.get();
        ListManagerEventListener managerListener = (ListManagerEventListener) this.thirdProvider.get();

        return new ListManagerViewModel(service, listener, managerListener);
    }

    /**
     * A type of 0 creates a NavGraphFactory; any other value, including negative ones, creates a
     * ListManagerViewModel. Each call builds a new object.
     */
    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return this.createNavGraphFactory();
            default:
                return this.createListManagerViewModel();
        }
    }

    /**
     * The type code comes last in the parameter list, after the three providers.
     */
    public ViewModelFactory(Provider firstProvider, Provider secondProvider, Provider thirdProvider, int type) {
        super();
        this.type = type;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }
}

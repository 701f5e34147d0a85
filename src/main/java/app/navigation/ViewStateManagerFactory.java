package app.navigation;

import com.milalia.eptt.android.managers.AppOrientationManager;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;

import app.call3.CoreFacade;

/**
 * Despite the name, get() builds an AppOrientationManager. Every call pulls from all three
 * providers and returns a new instance, so nothing is cached.
 */
public final class ViewStateManagerFactory implements dc.a_2 {

    public final dc.a_2<CoreFacade> commonUseCaseProvider;

    public final dc.a_2<UiTunables> tunablesProvider;

    public final dc.a_2<ESChatEventListener> listenerProvider;

    public ViewStateManagerFactory(dc.a_2<CoreFacade> commonUseCaseProvider, dc.a_2<UiTunables> tunablesProvider, dc.a_2<ESChatEventListener> listenerProvider) {
        this.commonUseCaseProvider = commonUseCaseProvider;
        this.tunablesProvider = tunablesProvider;
        this.listenerProvider = listenerProvider;
    }


    @Override
    public Object get() {
        return new AppOrientationManager(commonUseCaseProvider.get(),
                tunablesProvider.get(),
                listenerProvider.get());
    }
}

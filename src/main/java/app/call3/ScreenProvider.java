/*
 * Builds one of four screen-related objects chosen by id, passing the first provider's value as
 * the first constructor argument and the second provider's value as the second. Each get() fetches
 * both values again and returns a new object.
 */
package app.call3;

import zennonor.ChatEventSource;
import app.dispatch.DispatcherProvider;
import com.milalia.eptt.android.domain.DisplayNameUseCase;
import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.dpad.channels.ChannelScreenActions;
import com.milalia.eptt.android.dpad.incallscreen.AppScreenActions;
import com.milalia.eptt.android.navigation.ESChatNavigation;
import com.milalia.eptt.android.permissions.PermissionFactory;

public final class ScreenProvider implements javax.inject.Provider {
    public final javax.inject.Provider first;
    public final javax.inject.Provider second;
    public final int id;

    /**
     * The providers are stored, not called; nothing is built until get() runs.
     */
    public ScreenProvider(javax.inject.Provider firstProvider, javax.inject.Provider secondProvider, int id) {
        this.id = id;
        this.first = firstProvider;
        this.second = secondProvider;
    }

    @Override
    public final Object get() {
        // Only ids 0, 1 and 2 are matched; every other id, negative ones included, yields
        // AppScreenActions.
        switch (this.id) {
            case 0:
                return new DisplayNameUseCase((DispatcherProvider) this.first.get(), (ChatEventSource) this.second.get());
            case 1:
                return new PermissionRequestHandler((PermissionFactory) this.first.get(), (CoreFacade) this.second.get());
            case 2:
                return new ChannelScreenActions((ChannelListUseCase) this.first.get(), (CoreFacade) this.second.get());
            default:
                return new AppScreenActions((CalleeCallController) this.first.get(), (ESChatNavigation) this.second.get());
        }
    }
}

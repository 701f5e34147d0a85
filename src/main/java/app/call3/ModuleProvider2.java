/*
 * Builds one of several objects chosen by an integer id. The three-argument constructor stores two
 * providers, and ids 0 to 4 each fetch a value from both and construct a new use case, view model,
 * callback or utility. The two-argument constructor fixes id 5 and stores a CommonUtils in place
 * of a second provider; that case returns the application context of the app object supplied by
 * the provider.
 */
package app.call3;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;
import app.dispatch.DispatcherProvider;
import app.navigation.CallNavigator;
import app.navigation.ViewPagerManagerApi;
import app.swipe.GroupSwipeCallback;
import app.util.CommonUtils;
import com.milalia.eptt.android.PttAppMain;
import com.milalia.eptt.android.domain.EmailSupportUseCase;
import com.milalia.eptt.android.domain.RecentListUseCaseImpl;
import com.milalia.eptt.android.googlemap.domain.MapUseCaseHolder;
import com.milalia.eptt.android.messaging.ImageUtil;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewmodel.InitViewModel;

import java.util.Objects;

public final class ModuleProvider2 implements javax.inject.Provider {
    /**
     * Its type depends on id: a provider for ids 0 to 4, a CommonUtils for id 5.
     */
    public final Object instance;
    public final javax.inject.Provider provider;
    public final int id;

    public ModuleProvider2(javax.inject.Provider firstProvider, javax.inject.Provider secondProvider, int id) {
        this.id = id;
        this.provider = firstProvider;
        this.instance = secondProvider;
    }

    @Override
    public final Object get() {
        switch (this.id) {
            case 0:
                return new EmailSupportUseCase((MapUseCaseHolder) this.provider.get(), (UiTunables) ((javax.inject.Provider) this.instance).get());
            case 1:
                return new RecentListUseCaseImpl((CoreFacade) this.provider.get(), (DispatcherProvider) ((javax.inject.Provider) this.instance).get());
            case 2:
                return new ImageUtil((CoroutineScope) this.provider.get(), (UiTunables) ((javax.inject.Provider) this.instance).get());
            case 3:
                return new GroupSwipeCallback((ViewPagerManagerApi) this.provider.get(), (CallNavigator) ((javax.inject.Provider) this.instance).get());
            case 4:
                return new InitViewModel((CoreFacade) this.provider.get(), (ESChatEventListener) ((javax.inject.Provider) this.instance).get());
            // Any id other than 0 to 4 lands here, and the cast of instance to CommonUtils holds
            // only for objects built with the two-argument constructor.
            default:
                // Provides the application context of the app
                CommonUtils commonUtils = (CommonUtils) this.instance;
                Context context = (PttAppMain) this.provider.get();
                // A null CommonUtils throws NullPointerException here, after the app object has
                // already been fetched.
                Objects.requireNonNull(commonUtils);
                return context.getApplicationContext();
        }
    }

    public ModuleProvider2(CommonUtils commonInstance, javax.inject.Provider app) {
        this.id = 5;
        this.instance = commonInstance;
        this.provider = app;
    }
}

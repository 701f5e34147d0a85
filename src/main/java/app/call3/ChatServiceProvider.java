/*
 * Creates small chat and UI services on demand, one kind per providerId, each from the single
 * dependency given at construction. Ids 0 to 4 unwrap a nested provider and wrap its result. Any
 * other id builds a coroutine scope through CommonUtils.createScope over
 * AppUtils.createMutableFlow().
 */
package app.call3;

import android.content.Context;

import com.milalia.eptt.android.domain.DefaultCalleeUseCase;
import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.util.SnackBarUtil;

import java.util.Objects;

import app.format.TimeFormatter;
import app.layout.AppUtils;
import app.navigation.MessageIconManager;
import app.util.CommonUtils;

/**
 * One provider class for six products, chosen by providerId. For ids 0 to 4, dependency must be a
 * javax.inject.Provider whose get() returns the type cast to in that case.
 */
public final class ChatServiceProvider implements javax.inject.Provider {

    public final int providerId;
    public final Object dependency;

    public ChatServiceProvider(Object dependency, int providerId) {
        this.providerId = providerId;
        this.dependency = dependency;
    }

    @Override
    public Object get() {
        // Ids 0 to 4 build a new object on every call and cache nothing between calls.
        switch (providerId) {
            case 0:
                DefaultCalleeUseCase defaultCalleeUseCase = (DefaultCalleeUseCase) ((javax.inject.Provider) dependency).get();
                return new CalleeCallController(defaultCalleeUseCase);

            case 1:
                MessageManagerEventListener eventListener = (MessageManagerEventListener) ((javax.inject.Provider) dependency).get();
                return new MessageIconManager(eventListener);

            case 2:
                Context context = (Context) ((javax.inject.Provider) dependency).get();
                return new UiTunables(context);


            case 3:
                SnackBarUtil snackBarUtil = new SnackBarUtil();
                // SnackBarUtil gets its UiTunables through a field set after construction, not
                // through a constructor argument.
                snackBarUtil.uiTunables = (UiTunables) ((javax.inject.Provider) dependency).get();
                return snackBarUtil;


            case 4:
                // Reuses the context variable declared in case 2, because all cases share one
                // switch scope; it is assigned here before use.
                context = (Context) ((javax.inject.Provider) dependency).get();
                return new TimeFormatter(context);


            default:
                // Here the dependency is the module instance itself rather than a provider.
                Objects.requireNonNull((CommonUtils) dependency);
                return CommonUtils.createScope(AppUtils.createMutableFlow());

        }
    }
}

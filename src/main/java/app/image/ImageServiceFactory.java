/*
 * Supplies, on each get() call, a new instance of one of three types chosen by selector. Each type
 * is built from the three wrapped providers. The providers are read by position: the first gives
 * the first constructor argument, the second the second and the third the third, whatever type
 * their field names suggest. Nothing is cached, so two calls build two separate objects.
 */
package app.image;

import android.content.Context;

import com.milalia.eptt.android.domain.channels.ChannelListUseCase;
import com.milalia.eptt.android.images.SendImageHelperImpl;
import com.milalia.eptt.android.messaging.ImageUtil;
import com.milalia.eptt.android.sdklisteners.CallEventListener;
import com.milalia.eptt.android.sdklisteners.CallManagerEventListener;

import app.call3.CalleeCallController;
import app.call3.GroupListController;
import app.call3.MessagingRepository;
import app.dispatch.DispatcherProvider;
import app.messaging.ChannelMessageHandler;

public final class ImageServiceFactory implements javax.inject.Provider {
    public final javax.inject.Provider contextProvider;

    public final javax.inject.Provider scopeProvider;
    public final javax.inject.Provider decodeProvider;

    // Builds the dependency picked by selector from the three providers
    @Override
    public Object get() {
        // The casts are unchecked against the providers' types, so a provider that yields the
        // wrong type fails here with a ClassCastException.
        return switch (selector) {
            case 0 -> new SendImageHelperImpl(
                (Context) contextProvider.get(),
                (DispatcherProvider) scopeProvider.get(),
                (ImageUtil) decodeProvider.get());
            case 1 -> new ChannelMessageHandler(
                (ChannelListUseCase) contextProvider.get(),
                (MessagingRepository) scopeProvider.get(),
                (GroupListController) decodeProvider.get());
            // Every selector other than 0 or 1, negative values included, ends up here.
            default -> new CallEventListener(
                (CalleeCallController) contextProvider.get(),
                (CallManagerEventListener) scopeProvider.get(),
                (DispatcherProvider) decodeProvider.get());
        };
    }

    /**
     * Fixed at construction, so each factory instance always builds the same type.
     */
    public final int selector;

    public ImageServiceFactory(javax.inject.Provider contextProvider, javax.inject.Provider scopeProvider, javax.inject.Provider decodeProvider, int selector) {
        this.selector = selector;
        this.contextProvider = contextProvider;
        this.scopeProvider = scopeProvider;
        this.decodeProvider = decodeProvider;
    }
}

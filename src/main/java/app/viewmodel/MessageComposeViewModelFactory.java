/*
 * Builds MessageComposeViewModel instances for dependency injection from nine typed Providers held
 * in fields. Each get() asks every Provider for a value in field order and passes the nine results
 * straight to a new view model. The factory adds no logic of its own, and each call yields a
 * separate view model.
 */
package app.viewmodel;

import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewmodel.MessageComposeViewModel;

import app.call3.CoreFacade;
import app.call3.ContextPositionStore;
import app.call3.MessagingRepository;
import app.dispatch.DispatcherProvider;
import app.image.ImageUriDecoder;
import app.messaging.ContactResolver;
import app.messaging.MessageRepository;
import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

public final class MessageComposeViewModelFactory implements Provider {

    /**
     * Field names do not match the types they carry (textSource holds a DispatcherProvider,
     * navigator a CoroutineScope), so the generic type, not the name, tells what each provider
     * yields.
     */
    public final Provider<CoreFacade> commonUseCase;
    public final Provider<DispatcherProvider> textSource;
    public final Provider<MessagingRepository> recipientSource;
    public final Provider<app.messaging.ContactResolver> contactRepository;
    public final Provider<ContextPositionStore> sessionSource;
    public final Provider<MessageRepository> presenceSource;
    public final Provider<ImageUriDecoder> attachmentSource;
    public final Provider<CoroutineScope> navigator;
    public final Provider<UiTunables> tunables;

    public MessageComposeViewModelFactory(Provider<CoreFacade> commonUseCase,
                                   Provider<DispatcherProvider> textSource,
                                   Provider<MessagingRepository> recipientSource,
                                   Provider<app.messaging.ContactResolver> contactRepository,
                                   Provider<ContextPositionStore> sessionSource,
                                   Provider<MessageRepository> presenceSource,
                                   Provider<ImageUriDecoder> attachmentSource,
                                   Provider<CoroutineScope> navigator,
                                   Provider<UiTunables> tunables) {
        this.commonUseCase = commonUseCase;
        this.textSource = textSource;
        this.recipientSource = recipientSource;
        this.contactRepository = contactRepository;
        this.sessionSource = sessionSource;
        this.presenceSource = presenceSource;
        this.attachmentSource = attachmentSource;
        this.navigator = navigator;
        this.tunables = tunables;
    }

    @Override
    public final Object get() {
        // Providers are resolved here, not in the constructor, so a dependency is only created
        // when a view model is requested. It is created again for each request if its Provider
        // does not share instances.
        final CoreFacade commonUseCase = this.commonUseCase.get();
        final DispatcherProvider textSource = this.textSource.get();
        final MessagingRepository recipientSource = this.recipientSource.get();
        final app.messaging.ContactResolver contactRepository = this.contactRepository.get();
        final ContextPositionStore sessionSource = this.sessionSource.get();
        final MessageRepository presenceSource = this.presenceSource.get();
        final ImageUriDecoder attachmentSource = this.attachmentSource.get();
        final CoroutineScope navigator = this.navigator.get();
        final UiTunables tunables = this.tunables.get();
        // The nine values are passed in the same order as the fields; each call hands the view
        // model one CoroutineScope and one UiTunables.
        return new MessageComposeViewModel(commonUseCase, textSource, recipientSource, contactRepository, sessionSource, presenceSource, attachmentSource, navigator, tunables);
    }
}

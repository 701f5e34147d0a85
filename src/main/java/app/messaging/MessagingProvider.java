/*
 * A javax.inject Provider that builds one of two objects from the same five injected providers,
 * choosing by variant. Each get call reads all five providers once, in field order, casts what
 * they return and constructs a new object, so nothing is cached between calls. Because the raw
 * Provider type is used, every result is Object, and type errors only surface as
 * ClassCastException at the casts.
 */
package app.messaging;

import app.call3.ChatService;
import app.call3.ContextPositionStore;
import app.call3.MessagingRepository;
import javax.inject.Provider;
import app.dispatch.DispatcherProvider;
import app.groups.GroupActions;
import com.milalia.eptt.android.domain.ContactListUseCase;
import com.milalia.eptt.android.messaging.MessageRepo;
import com.milalia.eptt.android.sdklisteners.ESChatEventListener;
import com.milalia.eptt.android.sdklisteners.ListManagerEventListener;
import com.milalia.eptt.android.tunables.UiTunables;
import com.milalia.eptt.android.viewmodel.AddContactToGroupViewModel;

public final class MessagingProvider implements Provider {

    // 0 builds the message repository, any other value the view model
    public final int variant;

    /**
     * In variant 0 these five supply a MessageManager, MessagingRepository, DispatcherProvider,
     * ContextPositionStore and UiTunables; otherwise they supply a ChatService, GroupActions,
     * ContactListUseCase, ESChatEventListener and ListManagerEventListener, so the field names fit
     * only the first case.
     */
    public final Provider manager;

    public final Provider contextService;

    public final Provider chatDataSource;

    public final Provider messageService;

    public final Provider tunables;

    public MessagingProvider(final Provider manager,
                             final Provider contextService,
                             final Provider chatDataSource,
                             final Provider messageService,
                             final Provider tunables,
                             final int variant) {
        this.variant = variant;
        this.manager = manager;
        this.contextService = contextService;
        this.chatDataSource = chatDataSource;
        this.messageService = messageService;
        this.tunables = tunables;
    }

    @Override
    public Object get() {
        switch (this.variant) {
            case 0 -> {
                var _manager = (MessageManager) this.manager.get();
                var _contextService = (MessagingRepository) this.contextService.get();
                var _chatDataSource = (DispatcherProvider) chatDataSource.get();
                var _messageService = (ContextPositionStore) this.messageService.get();
                var _tunables = (UiTunables) this.tunables.get();
                return new MessageRepo(_manager, _contextService, _chatDataSource, _messageService, _tunables);
            }
            // Any non-zero variant, negative included, ends here; it reads the providers in the
            // same order as case 0 but casts them to other types.
            default -> {
                var chatService = (ChatService) this.manager.get();
                var groupActions = (GroupActions) this.contextService.get();
                var contactListUseCase = (ContactListUseCase) this.chatDataSource.get();
                var esChatEventListener = (ESChatEventListener) this.messageService.get();
                var listManagerEventListener = (ListManagerEventListener) this.tunables.get();
                return new AddContactToGroupViewModel(chatService, groupActions, contactListUseCase, esChatEventListener, listManagerEventListener);
            }
        }
    }
}

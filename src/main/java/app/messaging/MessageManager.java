package app.messaging;

import kotlinx.coroutines.Dispatchers;
import zennonor.MessageManagerEventSource;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

import java.util.Objects;

/**
 * Holds the event source and a listener that stays null until assigned. Coroutines in this scope
 * use Dispatchers.getDefault().
 */
public final class MessageManager implements CoroutineScope {

    public MessageListener listener;
    public final MessageManagerEventSource eventListener;

    public MessageManager(MessageManagerEventSource messageManagerEventListener) {
        Objects.requireNonNull(messageManagerEventListener, "messageManagerEventListener");
        this.eventListener = messageManagerEventListener;
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getDefault();
    }
}

package app.navigation;

import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener;

import kotlinx.coroutines.Job;

import app.listeners.ListenerRegistry;

/**
 * Owns the icon listener registry. Every getIconFlow call returns the same instance created in the
 * constructor.
 */
public final class MessageIconManager implements MessageIconProvider {

    public final MessageManagerEventListener messageManagerListener;

    public final ListenerRegistry<IconListener> iconFlow;

    public Job job;

    @Override
    public ListenerRegistry<IconListener> getIconFlow() {
        return this.iconFlow;
    }

    public MessageIconManager(MessageManagerEventListener messageManagerEventListener) {
        this.messageManagerListener = messageManagerEventListener;
        this.iconFlow = new ListenerRegistry<IconListener>();
    }
}

/*
 * Each get call constructs and returns a separate MessageManagerEventListener.
 */
package zennonor;

import javax.inject.Provider;

import com.milalia.eptt.android.sdklisteners.MessageManagerEventListener;

/**
 * Factory provider for a {@link MessageManagerEventListener}
 */
public final class MessageManagerEventListenerFactory implements Provider<MessageManagerEventListener> {
    public static final class InstanceHolder {
        /**
         * Single factory instance, made on first use of InstanceHolder and thread-safe through
         * class initialization.
         */
        public static final MessageManagerEventListenerFactory instance = new MessageManagerEventListenerFactory();
    }

    @Override
    public MessageManagerEventListener get() { return new MessageManagerEventListener(); }

}

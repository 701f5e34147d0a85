/*
 * Supplies a new ESChatVoiceEventListener on each get call.
 */
package zennonor;

import javax.inject.Provider;

import com.milalia.eptt.android.sdklisteners.ESChatVoiceEventListener;

/**
 * Factory provider for a {@link ESChatVoiceEventListener}
 */
public final class ChatVoiceEventListenerFactory implements Provider<ESChatVoiceEventListener> {
    public static final class InstanceHolder {
        /**
         * Shared factory, created the first time InstanceHolder is loaded, with class
         * initialization making creation thread-safe.
         */
        public static final ChatVoiceEventListenerFactory instance = new ChatVoiceEventListenerFactory();
    }

    @Override
    public ESChatVoiceEventListener get() { return new ESChatVoiceEventListener(); }

}

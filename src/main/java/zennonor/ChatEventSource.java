package zennonor;

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent;

import coroutines.flow.BlockCollector;

/**
 * Source of chat events, handed out as a BlockCollector.
 */
public interface ChatEventSource {

    BlockCollector<ESChatEvent> events();

}

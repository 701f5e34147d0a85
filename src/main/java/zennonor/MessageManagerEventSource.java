package zennonor;

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent;

import coroutines.flow.BlockCollector;

/**
 * Source of message manager events, handed out as a BlockCollector.
 */
public interface MessageManagerEventSource {

    BlockCollector<MessageManagerEvent> events();

}

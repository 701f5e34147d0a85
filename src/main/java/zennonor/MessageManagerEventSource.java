package zennonor;

import com.milalia.eptt.android.sdklisteners.event.MessageManagerEvent;

import kotlinx.coroutines.flow.Flow;

/**
 * Source of message manager events, handed out as a Flow.
 */
public interface MessageManagerEventSource {

    Flow<MessageManagerEvent> events();

}

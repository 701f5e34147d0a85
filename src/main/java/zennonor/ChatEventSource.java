package zennonor;

import com.milalia.eptt.android.sdklisteners.event.ESChatEvent;

import kotlinx.coroutines.flow.Flow;

/**
 * Source of chat events, handed out as a Flow.
 */
public interface ChatEventSource {

    Flow<ESChatEvent> events();

}

package zennonor;

import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent;

import coroutines.flow.BlockCollector;

/**
 * Source of call manager events, handed out as a BlockCollector.
 */
public interface CallManagerEventSource {

    BlockCollector<CallManagerEvent> events();

}

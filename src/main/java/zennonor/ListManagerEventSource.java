package zennonor;

import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent;

import coroutines.flow.BlockCollector;

/**
 * Source of list manager events, handed out as a BlockCollector.
 */
public interface ListManagerEventSource {

    BlockCollector<ListManagerEvent> events();

}

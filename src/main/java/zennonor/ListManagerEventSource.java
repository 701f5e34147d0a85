package zennonor;

import com.milalia.eptt.android.sdklisteners.event.ListManagerEvent;

import kotlinx.coroutines.flow.Flow;

/**
 * Source of list manager events, handed out as a Flow.
 */
public interface ListManagerEventSource {

    Flow<ListManagerEvent> events();

}

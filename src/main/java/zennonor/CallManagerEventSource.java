package zennonor;

import com.milalia.eptt.android.sdklisteners.event.CallManagerEvent;

import kotlinx.coroutines.flow.Flow;

/**
 * Source of call manager events, handed out as a Flow.
 */
public interface CallManagerEventSource {

    Flow<CallManagerEvent> events();

}

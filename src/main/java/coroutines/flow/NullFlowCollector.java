/*
 * Collector whose emit always fails, because throwing a null reference raises
 * NullPointerException, so no value is ever accepted.
 */
package coroutines.flow;

import util.coroutines.ContinuationCallback;
import app.kotlin.UnitObject;

public final class NullFlowCollector implements FlowCollector<Object> {

    @Override
    public final Object emit(Object value, ContinuationCallback<? super UnitObject> what) {
        throw null;
    }
}

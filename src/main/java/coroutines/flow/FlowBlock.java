/*
 * One-method type: collect takes a collector and a continuation and returns an Object.
 */
package coroutines.flow;

import util.coroutines.ContinuationCallback;
import app.kotlin.UnitObject;

public interface FlowBlock<T> {

    Object collect(FlowCollector<? super T> collector, ContinuationCallback<? super UnitObject> continuation);
}

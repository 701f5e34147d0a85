/*
 * One-method type: emit takes a value and a continuation and returns an Object.
 */
package coroutines.flow;

import util.coroutines.ContinuationCallback;
import app.kotlin.UnitObject;

public interface FlowCollector<T> {

    Object emit(T value, ContinuationCallback<? super UnitObject> continuation);
}

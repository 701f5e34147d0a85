/*
 * Subtype of FlowBlock that redeclares collect with the same collector and continuation signature.
 */
package coroutines.flow;

import app.kotlin.UnitObject;
import util.coroutines.ContinuationCallback;

public interface BlockCollector<T> extends FlowBlock<T> {

    @Override
    Object collect(FlowCollector<? super T> collector, ContinuationCallback<? super UnitObject> continuation);
}

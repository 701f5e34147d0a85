/*
 * Turns a block into a flow. AbstractFlow calls collectSafely with the collector, and the block is
 * invoked with that collector and continuation, with its result returned unchanged.
 */
package coroutines.flow;

import kotlinx.coroutines.flow.AbstractFlow;

import util.coroutines.ContinuationCallback;
import app.function.Function2;
import app.kotlin.UnitObject;

public final class BlockFlow<T> extends AbstractFlow<T> {
    public final Function2<FlowCollector<? super T>, ContinuationCallback<? super UnitObject>, Object> block;

    public BlockFlow(Function2<? super FlowCollector<? super T>, ? super ContinuationCallback<? super UnitObject>, ? extends Object> block) {
        // The unchecked cast drops the wildcards so that invoke takes the collector directly.
        this.block = (Function2<FlowCollector<? super T>, ContinuationCallback<? super UnitObject>, Object>)block;
    }

    @Override
    public Object collectSafely(FlowCollector<? super T> collector, ContinuationCallback<? super UnitObject> continuation) {
        return block.invoke(collector, continuation);
    }
}

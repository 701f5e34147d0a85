/*
 * Wraps a caller-supplied block as a channel-backed flow. The kotlinx ChannelFlow base handles
 * buffering through the context, capacity and overflow policy. When the flow runs, collectTo
 * passes the producer scope and continuation straight to the block.
 */
package coroutines.flow;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.internal.ChannelFlow;

import channels.ChannelScope;
import util.coroutines.ContinuationCallback;
import app.function.Function2;
import app.kotlin.UnitObject;

public class BlockChannelFlow<T> extends ChannelFlow<T> {
    public final Function2<ChannelScope<? super T>, ContinuationCallback<? super UnitObject>, Object> block;

    public BlockChannelFlow(
            Function2<? super ChannelScope<? super T>, ? super ContinuationCallback<? super UnitObject>, ? extends Object> block,
            CoroutineContext context, int capacity, BufferOverflow overflow)
    {
        super(context, capacity, overflow);
        // The unchecked cast drops the wildcards so that invoke accepts the exact scope and
        // continuation types.
        this.block = (Function2<ChannelScope<? super T>, ContinuationCallback<? super UnitObject>, Object>)block;
    }

    @Override
    protected ChannelFlow<T> create(CoroutineContext context, int capacity, BufferOverflow overflow) {
        // Fusing with other operators comes through here: the new instance reuses the same block
        // with the merged context, capacity and overflow.
        return new BlockChannelFlow<>(block, context, capacity, overflow);
    }

    @Override
    protected Object collectTo(ChannelScope<? super T> scope, ContinuationCallback<? super UnitObject> continuation) {
        // Whatever the block returns is passed back unchanged.
        return block.invoke(scope, continuation);
    }

    @Override
    public final String toString() {
        return "block[" + block + "] -> " + super.toString();
    }
}

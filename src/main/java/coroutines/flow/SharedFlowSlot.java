/*
 * Tracks one SharedFlowImpl collector, where an index of -1 means the slot is free. tryAllocate
 * claims a free slot with the flow's new collector index. release frees the slot and returns the
 * continuations the flow gives back.
 */
package coroutines.flow;

import kotlinx.coroutines.flow.SharedFlowImpl;

import util.coroutines.ContinuationCallback;
import slots.FlowSlot;

public final class SharedFlowSlot extends FlowSlot {

    public volatile long index = -1L; // -1 means the slot is free

    public volatile Object cont = null;

    @Override
    public final boolean tryAllocate(Object flow) {
        boolean z = index >= 0;
        if (!z) {
            index = ((SharedFlowImpl)flow).updateNewCollectorIndexLocked$kotlinx_coroutines_core();
        }

        return !z;
    }

    @Override
    public final ContinuationCallback[] release(Object flow) {
        // The index is read before it is cleared so the flow can still be told which position was
        // given up.
        long idx = this.index;
        this.index = -1;
        cont = null;
        return ((SharedFlowImpl)flow).updateCollectorIndexLocked$kotlinx_coroutines_core(idx);
    }
}

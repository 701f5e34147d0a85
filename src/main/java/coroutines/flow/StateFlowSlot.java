/*
 * Per-collector slot whose _state is null while free. tryAllocate claims it by storing a token,
 * and release clears it through the atomic updater and returns the shared empty continuation
 * array.
 */
package coroutines.flow;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import app.layout.AppUtils;
import util.coroutines.ContinuationCallback;
import slots.FlowSlot;
import symbols.Symbols;

public final class StateFlowSlot extends FlowSlot {

    /**
     * The string must match the volatile field's name and type, or newUpdater throws during class
     * initialisation.
     */
    public static final AtomicReferenceFieldUpdater STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(StateFlowSlot.class, Object.class, "_state");

    public volatile Object _state = null; // Current state, null if not allocated

    // takes the slot if it is free
    @Override
    public final boolean tryAllocate(Object flow) {
        if (_state != null) {
            return false;
        }
        _state = Symbols.noneToken;
        return true;
    }

    // frees the slot
    @Override
    public final ContinuationCallback[] release(Object flow) {
        STATE_UPDATER.set(this, null);
        return AppUtils.emptyContinuations;
    }
}

package app.sequences;

import java.util.Iterator;

import layout.AppUtils;

public class SequenceBase extends AppUtils {

    /**
     * Wraps an iterator as a Sequence.
     * @param it iterator to wrap as a Sequence.
     */
    public static final Sequence asSequence(final Iterator it) {
        final Sequence inner = new IteratorSequence(it);
        // The inner sequence is wrapped in ConstrainedOnceSequence unless it already is one, so it
        // is never wrapped twice.
        return inner instanceof ConstrainedOnceSequence ? inner : new ConstrainedOnceSequence(inner);
    }
}

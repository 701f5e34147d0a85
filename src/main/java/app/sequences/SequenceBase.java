package app.sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

public class SequenceBase {

    /**
     * Wraps an iterator as a Sequence.
     * @param it iterator to wrap as a Sequence.
     */
    public static final Sequence asSequence(final Iterator it) {
        // The library wraps the iterator in a sequence that can be iterated only once.
        return SequencesKt.asSequence(it);
    }
}

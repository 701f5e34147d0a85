package app.sequences;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * Wraps a {@link Sequence} to present it as an {@link Iterable}, so it can be used in
 * for-each loops and anywhere an Iterable is accepted.
 */
public final class IterableWrapper implements Iterable<Object> {

    public final Sequence sequence;

    /**
     * @param sequence the underlying sequence.
     */
    public IterableWrapper(final Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public final Iterator<Object> iterator() {
        // This delegates straight to the sequence, so the wrapper can be iterated only as often as
        // the sequence allows.
        return this.sequence.iterator();
    }
}

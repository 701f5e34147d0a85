/*
 * Lazily maps an upstream sequence through a function: nothing is transformed until an iterator is
 * taken, and each call of next pulls and transforms exactly one source element.
 */
package app.sequences;

import java.util.Iterator;

import app.function.Function1;
import kotlin.sequences.Sequence;

public final class TransformingSequence<T, R> implements Sequence<R> {

    public final Sequence<T> source;
    public final Function1<T, R> transform;

    /**
     * @param source    upstream sequence.
     * @param transform transformation applied to each element.
     */
    public TransformingSequence(final Sequence<? extends T> source, final Function1<? super T, ? extends R> transform) {
        this.source = (Sequence<T>) source;
        this.transform = (Function1<T, R>) transform;
    }

    @Override
    public final Iterator<R> iterator() {
        return new Iterator<R>() {

            public final Iterator<T> sourceIterator;

            {
                // Each iterator call opens a fresh source iterator, so a second pass re-reads the
                // upstream sequence and works only if that sequence allows more than one
                // iteration.
                sourceIterator = source.iterator();
            }

            @Override
            public final R next() {
                return transform.invoke(sourceIterator.next());
            }

            @Override
            public final boolean hasNext() {
                return sourceIterator.hasNext();
            }

            @Override
            public final void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}

package operators;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;

// Base for operators that read from an upstream source
public abstract class MapSingle<T, R> extends Maybe<R> {
    /**
     * Upstream Maybe source, fixed at construction and kept for subclasses.
     */
    public final MaybeSource<T> source;

    public MapSingle(MaybeSource<T> source) {
        this.source = source;
    }
}

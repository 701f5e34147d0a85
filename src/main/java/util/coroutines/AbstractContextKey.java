/*
 * Context key that records a base key and a cast function for narrowing a context element to E.
 */
package util.coroutines;

import kotlin.coroutines.CoroutineContext;

import app.function.Function1;
import app.util.CommonUtils;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    public final CoroutineContext.Key<?> topKey;
    public final Function1<CoroutineContext.Element, E> safeCast;


    /**
     * Unchecked casts let the stored safeCast take any Element.
     */
    public AbstractContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        CommonUtils.checkNotNullParam(baseKey, "baseKey");
        CommonUtils.checkNotNullParam(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // Chained keys collapse to their root. If key C has base B, and B's base is the plain key
        // A, then C.topKey is A, not B.
        this.topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }
}
